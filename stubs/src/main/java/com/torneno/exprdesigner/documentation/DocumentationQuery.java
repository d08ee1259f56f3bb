// Stand-in for the host platform: a request for expression-editor documentation of what the designer points at.
package com.torneno.exprdesigner.documentation;

import com.torneno.exprdesigner.autosuggest.AutoSuggestDomainUtils;

import java.util.Locale;

public class DocumentationQuery {

  private final String query;
  private final Locale locale;

  public DocumentationQuery(String query, Locale locale) {
    this.query = query;
    this.locale = locale;
  }

  public String getQuery() {
    return query;
  }

  public Locale getLocale() {
    return locale;
  }

  public String getQueryWithoutDomain() {
    return AutoSuggestDomainUtils.dropDomain(query);
  }
}
