/*
 * Returns, as an integer value, the number of translation strings in the translation set whose id
 * is passed as the single argument.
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

public class GetTranslationStringsTotalCountBySetId extends Function {

    private static final long serialVersionUID = 1L;

    public static final Id FN_ID = new Id(Domain.SYS, "getTranslationStringsTotalCountById");

    private final transient TranslationStringService translationStringService;

    public GetTranslationStringsTotalCountBySetId(TranslationStringService translationStringService) {
        this.translationStringService = translationStringService;
    }

    @Override
    public Value eval(EvalPath path, Value[] arguments, AppianScriptContext context) throws ScriptException {
        // Exactly one argument, the set id, must be passed.
        check(arguments, 1, 1);

        // The id is cast to INTEGER storage and widened to long for the service.
        Long setId = Type.INTEGER.castStorage(arguments[0], context).longValue();
        // The service's count is narrowed to int for the INTEGER result.
        return Type.INTEGER.valueOf(translationStringService.getTranslationStringsCount(setId).intValue());
    }
}
