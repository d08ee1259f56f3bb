// Stand-in for the host platform: parses expression text; here only bare identifiers and translation variable references.
package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.PortableLiteralObjectReferenceFactory;
import com.torneno.core.localization.LiteralTranslationVariableReference;

import java.util.regex.Pattern;

/**
 * Accepted forms: an identifier such as "name" (a TokenText whose token is an Id without domain),
 * and a variable reference, quoted or not, with domain "translation!" or "ts!":
 * 'translation!{setUuid}Set.{stringUuid}Hello.translationvariables.{variableUuid}name' (a
 * LiteralTranslationVariableReference). Other text throws ScriptException.
 */
public final class ParseFactory {
  private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
  private static final Pattern TS_DOMAIN = Pattern.compile("^(translation|ts)!", Pattern.CASE_INSENSITIVE);
  private static final String VARIABLES_SEGMENT = "translationvariables";

  private ParseFactory() {
  }

  public static Parse create(String expression) throws ScriptException {
    String text = expression == null ? "" : expression.trim();
    if (IDENTIFIER.matcher(text).matches()) {
      return new Parse(new TokenText(text, new Id(null, text)));
    }
    String unquoted = PortableLiteralObjectReferenceFactory.stripWrappingQuotesFromReference(text);
    if (TS_DOMAIN.matcher(unquoted).find() && (!text.startsWith("'") || text.endsWith("'"))) {
      String[] segments = PortableLiteralObjectReferenceFactory.parseLiteralObjectReferenceIntoSegments(unquoted, false);
      if (segments.length == 4 && VARIABLES_SEGMENT.equalsIgnoreCase(segments[2])) {
        String variableUuid = PortableLiteralObjectReferenceFactory.getUuidFromSegment(segments[3]);
        if (variableUuid != null && PortableLiteralObjectReferenceFactory.getUuidFromSegment(segments[1]) != null) {
          return new Parse(new LiteralTranslationVariableReference(text, variableUuid));
        }
      }
    }
    throw new ScriptException("Cannot parse expression: " + expression);
  }

  /** The result of a parse. */
  public static final class Parse {
    private final Tree parseTree;

    private Parse(Tree parseTree) {
      this.parseTree = parseTree;
    }

    public Tree getParseTree() {
      return parseTree;
    }
  }
}
