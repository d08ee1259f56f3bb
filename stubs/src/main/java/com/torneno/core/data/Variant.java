// Stand-in for the host platform: an element of an any-type list, wrapping one value.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public class Variant implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Value value;

  public Variant(Value value) {
    this.value = value;
  }

  public Value getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
