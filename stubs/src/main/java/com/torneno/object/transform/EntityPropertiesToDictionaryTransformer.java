// Stand-in for the host platform: turns an entity's property row (as read by getColumnsById) into a designer-list dictionary.
package com.torneno.object.transform;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.security.acl.Role;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityPropertiesToDictionaryTransformer {

  public static final String UUID = "uuid";

  private final Type<?> type;
  private final String iconPath;
  private final DesignObjectEditLinkBuilder editLinkBuilder;
  private final String typeKey;
  private final EntityRoleHelper entityRoleHelper;

  public EntityPropertiesToDictionaryTransformer(Type<?> type, String iconPath, DesignObjectEditLinkBuilder editLinkBuilder,
      String typeKey, EntityRoleHelper entityRoleHelper, SettingsProvider settingsProvider) {
    this.type = type;
    this.iconPath = iconPath;
    this.editLinkBuilder = editLinkBuilder;
    this.typeKey = typeKey;
    this.entityRoleHelper = entityRoleHelper;
  }

  /**
   * One row: the requested properties by name, then the object's type id, type key, icon, edit
   * link (from the "uuid" property) and the current user's role.
   */
  public Map<String, Object> transform(List<String> propertyNames, Object[] row, Collection<Role> userRoles) {
    Map<String, Object> dictionary = new LinkedHashMap<>();
    for (int i = 0; i < propertyNames.size(); i++) {
      dictionary.put(propertyNames.get(i), row[i]);
    }
    Object uuid = dictionary.get(UUID);
    dictionary.put("type", type.getTypeId());
    dictionary.put("typeKey", typeKey);
    dictionary.put("icon", iconPath);
    dictionary.put("link", uuid == null ? null : editLinkBuilder.buildEditLink(uuid.toString()));
    dictionary.put("role", entityRoleHelper.getUserRole(userRoles));
    return dictionary;
  }
}
