/*
 * Exposes an expression function that returns true only when its one argument, read as text, is
 * not blank and passes the shared translation string validator.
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
import com.torneno.core.expr.portable.string.Strings;

public class IsValidTranslationString extends Function {

	public static final String FN_NAME = "isValidTranslationString";
	public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

	private static final long serialVersionUID = 1L;

	@Override
	public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
		check(value, 1, 1);
		String translationString = value[0].toString();
		// The blank check runs first, and the validator gets the length flag false, so variables
		// of any length are accepted here.
		return Type.getBooleanValue(!Strings.isBlank(translationString) && TranslationStringValidator.isValidString(translationString, false));
	}

}
