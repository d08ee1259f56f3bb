// Stand-in for the host platform: the generic design-object properties, with their expression and Hibernate names.
package com.torneno.expr.server.fn.object;

public enum ObjectPropertyName {
  ID("id", "id"),
  UUID("uuid", "uuid"),
  NAME("name", "name"),
  MODIFIED_AT("modifiedAt", "auditInfo.updatedTsLong");

  private final String parameterName;
  private final String backendPropertyName;

  ObjectPropertyName(String parameterName, String backendPropertyName) {
    this.parameterName = parameterName;
    this.backendPropertyName = backendPropertyName;
  }

  public String getParameterName() {
    return parameterName;
  }

  public String getBackendPropertyName() {
    return backendPropertyName;
  }
}
