/*
 * Configures the non-versioned entity dictionary transformer for translation variables by passing
 * fixed settings to its base class. Its edit link is built with the translation string content
 * type rather than a variable type, and its role helper uses the translation set's role list and
 * its admin, editor and viewer roles, the same as the string transformer.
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

public class TranslationVariablePropertiesToDictionaryTransformer extends EntityPropertiesToDictionaryTransformer
{
   public TranslationVariablePropertiesToDictionaryTransformer(DesignObjectOpaqueUrlBuilder designObjectOpaqueUrlBuilder,
                                                               SettingsProvider settingsProvider) {
      super(Type.TRANSLATION_VARIABLE_DESIGN_OBJECT, "/applications/img/obj_translationset-40x40.svg",
            new DesignObjectEditLinkBuilder(ContentUuidWithType.ContentType.TRANSLATION_STRING, designObjectOpaqueUrlBuilder,
                  settingsProvider), "translationVariable",
            new EntityRoleHelper(TranslationSet.ALL_ROLES, Roles.TRANSLATION_SET_ADMIN, Roles.TRANSLATION_SET_EDITOR,
                  Roles.TRANSLATION_SET_VIEWER), settingsProvider);
   }
}
