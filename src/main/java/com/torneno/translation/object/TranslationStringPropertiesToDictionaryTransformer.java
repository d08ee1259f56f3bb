/*
 * Configures the generic versioned-entity dictionary transformer for translation strings. The
 * constructor only passes fixed settings to the base class: the design-object type, the icon path,
 * the content type and the key "translationString", a role helper built from the translation set's
 * role list and its admin, editor and viewer roles, and the string service's mapping from version
 * ids to version numbers.
 */
package com.torneno.translation.object;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.object.transform.EntityRoleHelper;
import com.torneno.object.transform.VersionedEntityPropertiesToDictionaryTransformer;
import com.torneno.record.ui.ContentUuidWithType;
import com.torneno.record.ui.DesignObjectOpaqueUrlBuilder;
import com.torneno.security.acl.Roles;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationStringService;

public class TranslationStringPropertiesToDictionaryTransformer extends VersionedEntityPropertiesToDictionaryTransformer
{
   public TranslationStringPropertiesToDictionaryTransformer(TranslationStringService translationStringService,
                                                             DesignObjectOpaqueUrlBuilder designObjectOpaqueUrlBuilder,
                                                             SettingsProvider settingsProvider) {
      super(Type.TRANSLATION_STRING_DESIGN_OBJECT, "/applications/img/obj_translationset-40x40.svg", ContentUuidWithType.ContentType.TRANSLATION_STRING,
            designObjectOpaqueUrlBuilder, "translationString",
            new EntityRoleHelper(TranslationSet.ALL_ROLES, Roles.TRANSLATION_SET_ADMIN, Roles.TRANSLATION_SET_EDITOR,
                  Roles.TRANSLATION_SET_VIEWER), translationStringService::getVersionIdToVersionNumMapping, settingsProvider);
   }
}
