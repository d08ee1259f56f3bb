// Stand-in for the host platform: a page of property rows plus the total row count.
package com.torneno.rdbms;

import java.util.List;

public interface PropertiesSubsetData {

  List<Object[]> getResults();

  int getTotalCount();

  /** The value at {@code index} of every row, in row order. */
  <T> List<T> getColumnValuesByIndex(int index);
}
