/*
 * Provides a one-argument expression function that takes the argument's text, collects the dynamic
 * variable names TranslationVariablesExtractor finds in it, and returns them as a list of strings.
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
import com.torneno.core.localization.functions.TranslationVariablesExtractor;

import java.util.Set;

public class GetTranslationStringVariablesFromString extends Function {
  public static final String FN_NAME = "getTranslationVariablesFromString";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private static final long serialVersionUID = 1L;

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext asc) throws ScriptException {
    // Exactly one argument is required, so value[0] is always present when it is read.
    check(value, 1, 1);
    String translationString = value[0].toString();

    Set<String> translationVariables = TranslationVariablesExtractor.extractDynamicVariablesFromString(translationString);
    // The list follows the set's iteration order, and each name appears once because it comes from
    // a Set.
    return Type.LIST_OF_STRING.valueOf(translationVariables.toArray(new String[translationVariables.size()]));
  }
}
