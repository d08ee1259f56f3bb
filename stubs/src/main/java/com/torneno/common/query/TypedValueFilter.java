// Stand-in for the host platform: a filter whose value is a typed value.
package com.torneno.common.query;

import com.torneno.suiteapi.type.TypedValue;

public class TypedValueFilter implements Filter<TypedValue> {

  private final String field;
  private final Operator operator;
  private final TypedValue value;

  public TypedValueFilter(String field, Operator operator, TypedValue value) {
    this.field = field;
    this.operator = operator;
    this.value = value;
  }

  @Override
  public String getField() {
    return field;
  }

  @Override
  public Operator getOperator() {
    return operator;
  }

  @Override
  public TypedValue getValue() {
    return value;
  }
}
