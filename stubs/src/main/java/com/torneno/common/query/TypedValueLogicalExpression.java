// Stand-in for the host platform: conditions joined by AND or OR.
package com.torneno.common.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TypedValueLogicalExpression implements Criteria {

  public enum Operator {
    AND, OR
  }

  private final Operator operator;
  private final List<Criteria> conditions;

  public TypedValueLogicalExpression(Operator operator, List<Criteria> conditions) {
    this.operator = operator;
    this.conditions = Collections.unmodifiableList(new ArrayList<>(conditions));
  }

  public Operator getOperator() {
    return operator;
  }

  public List<Criteria> getConditions() {
    return conditions;
  }
}
