/*
 * Script function that takes one translation string uuid and returns that string's current version
 * number, as reported by the translation string service, as an integer.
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

public class GetTranslationStringCurrentVersionNumber extends Function {

  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "translationString_versions_getCurrentVersionNumber");
  private static final String[] KEYWORDS = new String[] { "uuid" };
  private final transient TranslationStringService translationStringService;

  public GetTranslationStringCurrentVersionNumber(TranslationStringService translationStringService) {
    this.translationStringService = translationStringService;
    setKeywords(KEYWORDS);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Exactly one argument, the uuid, is required.
    check(value, KEYWORDS.length, KEYWORDS.length);
    // The uuid text is taken from the argument's runtime value.
    final String uuid = value[0].getRuntimeValue().toString();
    return Type.INTEGER.valueOf(translationStringService.getCurrentVersionNumber(uuid));
  }
}
