// Stand-in for the host platform: helpers for Hibernate queries, here the IN-list size limit.
package com.torneno.rdbms.hb;

import com.google.common.collect.Lists;

import java.util.List;

public final class HibernateUtils {

  /** The largest IN list every supported database accepts (Oracle stops at 1000). */
  private static final int IN_OPERATOR_MAX_LIST_SIZE = 1000;

  private HibernateUtils() {
  }

  public static int getInOperatorMaxListSize() {
    return IN_OPERATOR_MAX_LIST_SIZE;
  }

  /** Splits the values into consecutive chunks of at most {@link #getInOperatorMaxListSize()}. */
  public static <T> List<List<T>> splitForInConstraint(List<T> values) {
    return Lists.partition(values, IN_OPERATOR_MAX_LIST_SIZE);
  }
}
