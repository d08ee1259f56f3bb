// Stand-in for the host platform: a source of expression-editor suggestions; the editor asks every provider in priority order.
package com.torneno.exprdesigner.autosuggest;

import com.torneno.core.expr.portable.cdt.ExpressionEditorContext;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.value.ExpressionSuggestion;

import java.util.List;

public interface AutoSuggestionProvider {

  List<ExpressionSuggestion> getSuggestions(ServiceContext serviceContext, String text, TypedValue variableBindings,
      String parentFunction, AutoSuggestSource autoSuggestSource, ExpressionEditorContext expressionEditorContext, String keyword);

  boolean isExclusive(String text, String parentFunction, AutoSuggestSource autoSuggestSource, String keyword);

  int priority();
}
