package com.torneno.translation.persistence;

import java.util.Collection;
import java.util.List;

/**
 * PostgreSQL: ILIKE for the case-insensitive search, and one array parameter per value list.
 */
public class TranslationStringDaoQuerySqlConverterPostgres extends TranslationStringDaoQuerySqlConverter {

  /**
   * The first value picks the array type, so the collection must not be empty; an empty one makes
   * iterator().next() throw NoSuchElementException.
   */
  @Override
  protected String getInCondition(String column, Collection<?> values, List<Object> params) {
    // The driver binds a Long[] as bigint[] and a String[] as varchar[].
    params.add(values.iterator().next() instanceof Long ? values.toArray(new Long[0]) : values.toArray(new String[0]));
    return column + " = ANY(?)";
  }

  @Override
  protected String getLikeCondition(String expression) {
    return expression + " ILIKE ?";
  }
}
