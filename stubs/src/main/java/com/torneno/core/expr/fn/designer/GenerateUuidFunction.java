// Stand-in for the host platform: makes new object uuids.
package com.torneno.core.expr.fn.designer;

import java.util.UUID;

public final class GenerateUuidFunction {
  private GenerateUuidFunction() {
  }

  public static String generateUuid() {
    return UUID.randomUUID().toString();
  }
}
