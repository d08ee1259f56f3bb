// Stand-in for the host platform: names of the suggestion kinds the expression editor shows.
package com.torneno.exprdesigner.autosuggest;

public final class AutoSuggest {

  public enum SuggestType { Keyword, TranslationString, TranslationVariable }

  private AutoSuggest() {
  }
}
