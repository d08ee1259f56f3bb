// Stand-in for the host platform: one expression-editor suggestion (name, kind, domain, namespace, nested suggestions, init params).
package com.torneno.type.cdt.value;

import java.util.List;

/**
 * Plain field holder for one suggestion; its domain and its nested suggestions in value can be set
 * but not read here.
 */
public class ExpressionSuggestion {

  private String name;
  private String type;
  private String domain;
  private String namespace;
  private List<ExpressionSuggestion> value;
  private List<String> initParams;

  public ExpressionSuggestion() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public void setValue(List<ExpressionSuggestion> value) {
    this.value = value;
  }

  public List<String> getInitParams() {
    return initParams;
  }

  public void setInitParams(List<String> initParams) {
    this.initParams = initParams;
  }
}
