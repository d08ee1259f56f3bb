/*
 * Script function that takes one highlightedText argument and returns a one-entry map under
 * extractedTranslationString. The entry holds the trimmed text, with one pair of enclosing double
 * quotes removed when the whole text is wrapped in them.
 */
package com.torneno.translation.functions;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ExtractTranslationString extends Function {

  private static final long serialVersionUID = 1L;

  public static final String FN_NAME = "extractTranslationString";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private static final String[] KEYWORDS = { "highlightedText" };
  public static final String EXTRACTED_TRANSLATION_STRING = "extractedTranslationString";
  public static final String DOUBLE_QUOTES = "\"";

  public ExtractTranslationString() {
    setKeywords(KEYWORDS);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext session) throws ScriptException {
    // Passing KEYWORDS.length as both minimum and maximum requires exactly one argument.
    check(value, KEYWORDS.length, KEYWORDS.length);
    String highlightedText = value[0].toString();
    // Whitespace-only text counts as blank, so the key maps to a null string value rather than an
    // empty one.
    if (StringUtils.isBlank(highlightedText)) {
      return buildResult(EXTRACTED_TRANSLATION_STRING, null);
    }

    // Trimming happens before the quote check, so surrounding spaces do not hide the quotes: a
    // text of space, "Hello", space becomes Hello.
    return buildResult(EXTRACTED_TRANSLATION_STRING, removeStartAndEndQuotes(highlightedText.trim()));

  }

  private String removeStartAndEndQuotes(String highlightedText) {
    // Pattern.matches must match the whole string, so the reluctant group still runs to the final
    // quote: "a" "b" becomes a" "b. A lone quote character never matches. Because . skips line
    // breaks, quoted text containing a newline is returned unchanged.
    if (Pattern.matches("\"(.*?)\"", highlightedText)) {
      return highlightedText.substring(1, highlightedText.length() - 1);
    }

    return highlightedText;
  }

  private Value buildResult(String key, String value) {
    return Type.MAP.valueOf(ImmutableDictionary.of(key, Type.STRING.valueOf(value)));
  }
}
