// Stand-in for the host platform: the documentation shown in the expression editor for one item.
package com.torneno.type.cdt;

import com.torneno.suiteapi.type.TypeService;

import java.util.List;

/**
 * Plain holder of one item's name, description, type and parameters; the TypeService argument is
 * ignored.
 */
public class ExpressionDocumentation {

  private String name;
  private String description;
  private String type;
  private List<ExpressionDocumentationParameter> parameters;

  public ExpressionDocumentation(TypeService typeService) {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setType(String type) {
    this.type = type;
  }

  public List<ExpressionDocumentationParameter> getParameters() {
    return parameters;
  }

  public void setParameters(List<ExpressionDocumentationParameter> parameters) {
    this.parameters = parameters;
  }
}
