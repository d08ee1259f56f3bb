// Stand-in for the host platform: a page request; the start index is 1-based and a batch size below 0 means all rows.
package com.torneno.suiteapi.common.paging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PagingInfo {
  static final String NAMESPACE = "http://www.torneno.com/ae/types/2009";

  private final int startIndex;
  private final int batchSize;
  private final List<SortInfo> sort;

  public PagingInfo(int startIndex, int batchSize, List<SortInfo> sort) {
    this.startIndex = startIndex;
    this.batchSize = batchSize;
    this.sort = sort == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(sort));
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getBatchSize() {
    return batchSize;
  }

  public List<SortInfo> getSort() {
    return sort;
  }

  public boolean hasSort() {
    return !sort.isEmpty();
  }
}
