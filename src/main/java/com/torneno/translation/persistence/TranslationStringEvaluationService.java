package com.torneno.translation.persistence;

import com.torneno.rdbms.hb.GenericDaoWithRoleMapHbImpl;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContextProvider;

public interface TranslationStringEvaluationService {

  /**
   * canViewSet dereferences this result directly, so it must not return null for an id that
   * canViewSet is called with.
   */
  TranslationSetCacheData getTranslationSetCacheData(Long translationSetId);

  /**
   * Gets the TranslationStringCacheData for the provided Translation String UUID.
   * Returns null if the Translation String cannot be retrieved.
   *
   * @param translationStringUuid - the UUID of the String to get the cache data for.
   * @return {@link TranslationStringCacheData}
   */
  TranslationStringCacheData getTranslationStringCacheData(String translationStringUuid);

  TranslationStringVariableCacheData getTranslationStringVariableCacheData(String translationVariableUuid);

  /**
   * Determines if a translation set can be viewed. System administrators can always view.
   * Otherwise this method tries getting a role for the user UUID, then a role for the username,
   * and checks if that role is at least a viewer.
   * Returns false if the set has no role map or the role is not at least a viewer.
   */
  default boolean canViewSet(Long translationSetId, SecurityContextProvider securityContextProvider) {
    if (securityContextProvider.get().isSysAdmin()) {
      return true;
    }

    RoleMap roleMap = getTranslationSetCacheData(translationSetId).getRoleMap();
    if (roleMap != null) {
      // Looked up by user UUID first; the username look-up below runs only when this finds no
      // role.
      String userRoleName = GenericDaoWithRoleMapHbImpl.getUserRoleName(roleMap, TranslationSet.ALL_ROLES, securityContextProvider.get().getUserUuid(),
          securityContextProvider.get().getMemberGroupUuids());
      if (userRoleName == null) {
        userRoleName = GenericDaoWithRoleMapHbImpl.getUserRoleName(roleMap, TranslationSet.ALL_ROLES, securityContextProvider.get().getName(),
            securityContextProvider.get().getMemberGroupUuids());
      }
      // A role still null after both look-ups is passed on as is, leaving the decision to
      // hasSufficientPrivileges.
      return Role.hasSufficientPrivileges(userRoleName, Roles.TRANSLATION_SET_VIEWER, TranslationSet.ALL_ROLES);
    }
    return false;
  }

  /**
   * Goes through getTranslationStringCacheData, so any case where that returns null counts as
   * missing.
   */
  default boolean checkIfTranslationStringExists(String stringUuid) {
    return getTranslationStringCacheData(stringUuid) != null;
  }
}
