// Stand-in for the host platform: domain-prefix checks on the text typed in the expression editor.
package com.torneno.exprdesigner.autosuggest;

import com.torneno.core.expr.Domain;

public final class AutoSuggestDomainUtils {

  private AutoSuggestDomainUtils() {
  }

  /**
   * True when the text, with or without a leading quote, starts with "domain!". The translation
   * domain is written "ts!" or "translation!".
   */
  public static boolean isUsingDomain(String text, Domain domain) {
    if (text == null || domain == null) {
      return false;
    }
    String unquoted = text.startsWith("'") ? text.substring(1) : text;
    String name = domain.getOriginalDomainName();
    if (unquoted.startsWith(name + "!")) {
      return true;
    }
    return domain == Domain.TS && (unquoted.startsWith("ts!") || unquoted.startsWith("translation!"));
  }

  /** Removes a leading "domain!" (and a leading quote before it); other text is returned as it is. */
  public static String dropDomain(String text) {
    if (text == null) {
      return null;
    }
    String unquoted = text.startsWith("'") ? text.substring(1) : text;
    int bang = unquoted.indexOf('!');
    if (bang > 0 && unquoted.substring(0, bang).chars().allMatch(Character::isLetterOrDigit)) {
      return unquoted.substring(bang + 1);
    }
    return text;
  }
}
