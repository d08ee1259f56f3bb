// Stand-in for the host platform: the CDT a paged query returns (startIndex, batchSize, sort, totalCount, data, identifiers).
package com.torneno.suiteapi.common.paging;

import javax.xml.namespace.QName;

public final class DataSubset {
  public static final QName QNAME = new QName(PagingInfo.NAMESPACE, "DataSubset");

  private DataSubset() {
  }
}
