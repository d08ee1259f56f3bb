// Stand-in for the host platform: where in the designer the auto-suggest request comes from.
package com.torneno.exprdesigner.autosuggest;

public enum AutoSuggestSource {
  EXPRESSION_EDITOR
}
