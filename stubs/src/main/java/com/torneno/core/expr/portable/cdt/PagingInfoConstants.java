// Stand-in for the host platform: the name of the paging info record type.
package com.torneno.core.expr.portable.cdt;

import javax.xml.namespace.QName;

public final class PagingInfoConstants {
  public static final QName QNAME = new QName("urn:com:torneno:types", "PagingInfo");

  private PagingInfoConstants() {
  }
}
