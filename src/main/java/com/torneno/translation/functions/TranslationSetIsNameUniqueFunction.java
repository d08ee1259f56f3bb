package com.torneno.translation.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.translation.persistence.TranslationSetService;

/**
 * Script function that asks whether a translation set name is unique, with the uuid passed along
 * to the service.
 */
public class TranslationSetIsNameUniqueFunction extends Function {

	private static final long serialVersionUID = 1L;

	public static final String FN_NAME = "translationset_isnameunique";
	public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

	private final transient TranslationSetService translationSetService;

	public TranslationSetIsNameUniqueFunction(TranslationSetService translationSetService) {
		this.translationSetService = translationSetService;
		setKeywords(new String[] { "name", "uuid" });
	}

	@Override
	public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
		// One or two arguments are allowed by the check; without a uuid no set is excluded, so an
		// empty uuid, which no set owns, is passed.
		check(value, 1, 2);
		String name = value[0].toString();
		String uuid = value.length > 1 ? value[1].toString() : "";
		return Type.getBooleanValue(translationSetService.isNameUnique(name, uuid));
	}

}
