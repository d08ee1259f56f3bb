/*
 * Exposes an expression function that takes one set id and returns, as a script boolean, whether
 * the async import service reports a translation import in progress for that set. The service
 * comes in through the constructor and is held in a transient field, so it is not part of the
 * function's serialized state.
 */
package com.torneno.translation.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.translation.persistence.TranslationAsyncImportService;

public class IsTranslationAsyncImportInProgressStatus extends Function {

	private static final long serialVersionUID = 1L;
	public static final String FN_NAME = "isTranslationAsyncImportInProgressStatus";
	public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

	private final transient TranslationAsyncImportService translationAsyncImportService;

	public IsTranslationAsyncImportInProgressStatus(TranslationAsyncImportService translationAsyncImportService) {
		this.translationAsyncImportService = translationAsyncImportService;
		// The single keyword names the one argument that eval reads, with longValue, as the set
		// id.
		setKeywords(new String[] { "setId" });
	}

	@Override
	public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
		check(value, 1, 1);
		Long setId = value[0].longValue();
		return Type.getBooleanValue(translationAsyncImportService.isTranslationAsyncImportInProgressStatus(setId));
	}
}
