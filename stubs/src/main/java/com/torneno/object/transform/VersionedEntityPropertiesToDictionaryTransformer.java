// Stand-in for the host platform: the designer-list transformer for versioned objects; it adds the version number of the row's version id.
package com.torneno.object.transform;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.record.ui.ContentUuidWithType;
import com.torneno.record.ui.DesignObjectOpaqueUrlBuilder;
import com.torneno.security.acl.Role;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class VersionedEntityPropertiesToDictionaryTransformer extends EntityPropertiesToDictionaryTransformer {

  public static final String VERSION_ID = "versionId";

  private final Function<String, Map<Long, Integer>> versionIdToVersionNum;

  public VersionedEntityPropertiesToDictionaryTransformer(Type<?> type, String iconPath, ContentUuidWithType.ContentType contentType,
      DesignObjectOpaqueUrlBuilder urlBuilder, String typeKey, EntityRoleHelper entityRoleHelper,
      Function<String, Map<Long, Integer>> versionIdToVersionNum, SettingsProvider settingsProvider) {
    super(type, iconPath, new DesignObjectEditLinkBuilder(contentType, urlBuilder, settingsProvider), typeKey, entityRoleHelper,
        settingsProvider);
    this.versionIdToVersionNum = versionIdToVersionNum;
  }

  /** As the base row, plus "versionNumber" when the row has a "versionId" and a "uuid". */
  @Override
  public Map<String, Object> transform(List<String> propertyNames, Object[] row, Collection<Role> userRoles) {
    Map<String, Object> dictionary = super.transform(propertyNames, row, userRoles);
    Object versionId = dictionary.get(VERSION_ID);
    Object uuid = dictionary.get(UUID);
    if (versionId != null && uuid != null) {
      dictionary.put("versionNumber", versionIdToVersionNum.apply(uuid.toString()).get(((Number) versionId).longValue()));
    }
    return dictionary;
  }
}
