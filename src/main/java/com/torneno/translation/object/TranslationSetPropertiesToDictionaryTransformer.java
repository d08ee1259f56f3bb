/*
 * Configures the shared entity-to-dictionary transformation for translation sets by passing fixed
 * settings to the superclass.
 */
package com.torneno.translation.object;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.object.transform.DesignObjectEditLinkBuilder;
import com.torneno.object.transform.EntityPropertiesToDictionaryTransformer;
import com.torneno.object.transform.EntityRoleHelper;
import com.torneno.record.ui.ContentUuidWithType;
import com.torneno.record.ui.DesignObjectOpaqueUrlBuilder;
import com.torneno.security.acl.Roles;
import com.torneno.translation.persistence.TranslationSet;

public class TranslationSetPropertiesToDictionaryTransformer extends EntityPropertiesToDictionaryTransformer {
  public TranslationSetPropertiesToDictionaryTransformer(DesignObjectOpaqueUrlBuilder designObjectOpaqueUrlBuilder,
                                                         SettingsProvider settingsProvider) {
    // The superclass receives the design object type and a 40x40 icon path. It also gets an edit
    // link builder tied to the translation-set content type, and the same string
    // TranslationObjectFilterSupport uses as its filter value. Last come a role helper over all
    // translation-set roles with the admin, editor and viewer roles, and the settings provider.
    super(Type.TRANSLATION_SET_DESIGN_OBJECT,
      "/applications/img/obj_translationset-40x40.svg",
      new DesignObjectEditLinkBuilder(ContentUuidWithType.ContentType.TRANSLATION_SET, designObjectOpaqueUrlBuilder, settingsProvider),
      "translationSet",
      new EntityRoleHelper(TranslationSet.ALL_ROLES, Roles.TRANSLATION_SET_ADMIN, Roles.TRANSLATION_SET_EDITOR, Roles.TRANSLATION_SET_VIEWER),
      settingsProvider);
  }
}
