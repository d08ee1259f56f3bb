// Stand-in for the host platform: conversions between expression values and the public API's typed values.
package com.torneno.core;

import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;

public final class API {
  private API() {
  }

  /** The typed value carries the value's type id and its storage unchanged. */
  public static TypedValue valueToTypedValue(Value value) {
    return new TypedValue(value.getType().getTypeId(), value.getValue());
  }
}
