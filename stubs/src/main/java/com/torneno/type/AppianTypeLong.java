// Stand-in for the host platform: ids of the public API's basic types.
package com.torneno.type;

public final class AppianTypeLong {
  public static final Long INTEGER = 1L;

  private AppianTypeLong() {
  }
}
