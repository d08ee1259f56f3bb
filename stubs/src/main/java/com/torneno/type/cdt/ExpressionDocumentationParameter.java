// Stand-in for the host platform: one labelled row of expression-editor documentation.
package com.torneno.type.cdt;

import com.torneno.suiteapi.type.TypeService;

/**
 * Plain holder of one parameter row; the TypeService argument is ignored.
 */
public class ExpressionDocumentationParameter {

  private String name;
  private String description;
  private String type;
  private boolean isSystem;

  public ExpressionDocumentationParameter(TypeService typeService) {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setIsSystem(boolean isSystem) {
    this.isSystem = isSystem;
  }
}
