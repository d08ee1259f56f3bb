// Stand-in for the host platform: a sort of a paging info value (field, ascending).
package com.torneno.type.cdt.value;

import com.torneno.core.data.Record;

public class SortInfo {
  private final String field;
  private final boolean ascending;

  /** record: a SortInfo record whose fields are plain Java values or values. */
  SortInfo(Record record) {
    this.field = PagingInfo.field(record, "field").toString();
    this.ascending = PagingInfo.field(record, "ascending").booleanValue();
  }

  public String getField() {
    return field;
  }

  public boolean isAscending() {
    return ascending;
  }
}
