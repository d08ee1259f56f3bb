// Stand-in for the host platform: a condition comparing one property with a value.
package com.torneno.common.query;

public interface Filter<T> extends Criteria {

  enum Operator {
    EQUALS, NOT_EQUALS, IN, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL
  }

  String getField();

  Operator getOperator();

  T getValue();
}
