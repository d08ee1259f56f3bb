// Stand-in for the host platform: builds the opaque designer URL of a design object.
package com.torneno.record.ui;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class DesignObjectOpaqueUrlBuilder {

  public DesignObjectOpaqueUrlBuilder() {
  }

  public String buildOpaqueUrl(ContentUuidWithType content) {
    String key = content.getContentType().name() + ":" + content.getUuid();
    return "/design/" + Base64.getUrlEncoder().withoutPadding().encodeToString(key.getBytes(StandardCharsets.UTF_8));
  }
}
