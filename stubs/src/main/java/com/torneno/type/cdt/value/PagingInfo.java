// Stand-in for the host platform: reads a paging info value (start index, batch size, sorts).
package com.torneno.type.cdt.value;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.PagingInfoConstants;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class PagingInfo {
  private static final QName SORT_INFO_QNAME = new QName(PagingInfoConstants.QNAME.getNamespaceURI(), "SortInfo");

  private final int startIndex;
  private final int batchSize;
  private final List<SortInfo> sort = new ArrayList<>();

  /** value: a PagingInfo record, or a map or dictionary with its fields. The sort list may be absent. */
  public PagingInfo(Value value) {
    Record record = (Record) Type.getType(PagingInfoConstants.QNAME).castStorage(value, null);
    this.startIndex = (int) field(record, "startIndex").longValue();
    this.batchSize = (int) field(record, "batchSize").longValue();
    Value sorts = field(record, "sort");
    if (!Value.isNull(sorts)) {
      Object[] items = sorts.getRuntimeValue().getValue() instanceof Object[] ? (Object[]) sorts.getRuntimeValue().getValue()
          : new Object[] {sorts.getRuntimeValue()};
      for (Object item : items) {
        sort.add(new SortInfo((Record) Type.getType(SORT_INFO_QNAME).castStorage(Value.valueOf(null, item), null)));
      }
    }
  }

  static Value field(Record record, String name) {
    return Value.valueOf(null, record.get(name));
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getBatchSize() {
    return batchSize;
  }

  /** Never null. */
  public List<SortInfo> getSort() {
    return sort;
  }
}
