// Stand-in for the host platform: an object query whose filters hold typed values.
package com.torneno.common.query;

import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.type.TypedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TypedValueQuery implements Query {

  private final List<String> propertyNames;
  private final Criteria criteria;
  private final PagingInfo pagingInfo;

  public TypedValueQuery(List<String> propertyNames, Criteria criteria, PagingInfo pagingInfo) {
    this.propertyNames = Collections.unmodifiableList(new ArrayList<>(propertyNames));
    this.criteria = criteria;
    this.pagingInfo = pagingInfo;
  }

  /** A builder that starts as a copy of the given query. */
  public static TypedValueBuilder builder(Query query) {
    return new TypedValueBuilder(query);
  }

  @Override
  public List<String> getPropertyNames() {
    return propertyNames;
  }

  @Override
  public Criteria getCriteria() {
    return criteria;
  }

  @Override
  public PagingInfo getPagingInfo() {
    return pagingInfo;
  }

  public static class TypedValueBuilder {
    private final List<String> propertyNames;
    private final PagingInfo pagingInfo;
    private Criteria criteria;

    private TypedValueBuilder(Query query) {
      this.propertyNames = query.getPropertyNames();
      this.pagingInfo = query.getPagingInfo();
      this.criteria = query.getCriteria();
    }

    public TypedValueBuilder criteria(Criteria criteria) {
      this.criteria = criteria;
      return this;
    }

    public Query build() {
      return new TypedValueQuery(propertyNames, criteria, pagingInfo);
    }

    public static final class FilterOpLiteral {
      private FilterOpLiteral() {
      }

      public static Filter<TypedValue> filter(String field, Filter.Operator operator, TypedValue value) {
        return new TypedValueFilter(field, operator, value);
      }
    }

    public static final class LogicalOp {
      private LogicalOp() {
      }

      public static TypedValueLogicalExpression operation(TypedValueLogicalExpression.Operator operator, List<Criteria> conditions) {
        return new TypedValueLogicalExpression(operator, conditions);
      }
    }
  }
}
