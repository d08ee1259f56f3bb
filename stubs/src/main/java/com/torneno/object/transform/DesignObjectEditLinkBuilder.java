// Stand-in for the host platform: builds the edit link of a design object for the designer lists.
package com.torneno.object.transform;

import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.record.ui.ContentUuidWithType;
import com.torneno.record.ui.DesignObjectOpaqueUrlBuilder;

public class DesignObjectEditLinkBuilder {

  private final ContentUuidWithType.ContentType contentType;
  private final DesignObjectOpaqueUrlBuilder urlBuilder;

  public DesignObjectEditLinkBuilder(ContentUuidWithType.ContentType contentType, DesignObjectOpaqueUrlBuilder urlBuilder,
      SettingsProvider settingsProvider) {
    this.contentType = contentType;
    this.urlBuilder = urlBuilder;
  }

  public String buildEditLink(String uuid) {
    return uuid == null ? null : urlBuilder.buildOpaqueUrl(new ContentUuidWithType(uuid, contentType));
  }
}
