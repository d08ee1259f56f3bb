// Stand-in for the host platform: the result of a save, holding the saved object's id value.
package com.torneno.object.action.create;

import com.torneno.core.expr.portable.Value;

public class ObjectSaveResult {

  private final Value value;

  public ObjectSaveResult(Value value) {
    this.value = value;
  }

  public Value getValue() {
    return value;
  }
}
