// Stand-in for the host platform: a value of the public API, its type id and its storage.
package com.torneno.suiteapi.type;

import java.io.Serializable;

public class TypedValue implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Long instanceType;
  private final Object value;

  public TypedValue(Long instanceType, Object value) {
    this.instanceType = instanceType;
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public String toString() {
    return instanceType + ":" + value;
  }
}
