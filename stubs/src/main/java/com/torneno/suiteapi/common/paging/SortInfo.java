// Stand-in for the host platform: one sort key of a paged request.
package com.torneno.suiteapi.common.paging;

import javax.xml.namespace.QName;

public class SortInfo {
  public static final QName QNAME = new QName(PagingInfo.NAMESPACE, "SortInfo");

  private final String field;
  private final boolean ascending;

  public SortInfo(String field, boolean ascending) {
    this.field = field;
    this.ascending = ascending;
  }

  public String getField() {
    return field;
  }

  public boolean isAscending() {
    return ascending;
  }
}
