/*
 * Exposes an expression function that asks the string service whether all translation text for one
 * set is available in a chosen primary locale. It returns that answer as a script boolean.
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
import com.torneno.translation.persistence.TranslationStringService;

public class TranslationSetPrimaryLocaleContainsStringValues extends Function {
	private static final long serialVersionUID = 1L;
	public static final String FN_NAME = "translationSetPrimaryLocale_containsStringValues";
	public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
	
	private final transient TranslationStringService translationStringService;

	public TranslationSetPrimaryLocaleContainsStringValues(TranslationStringService translationStringService) {
		this.translationStringService = translationStringService;
		// Keyword order fixes which argument eval reads as the set id and which as the locale id.
		setKeywords(new String[] { "setId", "selectedPrimaryLocaleId" });
	}

		@Override
		public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
			// Both arguments are required and are converted with longValue before the service
			// call.
			check(value, 2, 2);
			Long setId = value[0].longValue(); 
			Long selectedPrimaryLocaleId = value[1].longValue(); 
			return Type.getBooleanValue(translationStringService.isAllTranslationTextAvailableForPrimaryLocale(setId, selectedPrimaryLocaleId));
		}
}
