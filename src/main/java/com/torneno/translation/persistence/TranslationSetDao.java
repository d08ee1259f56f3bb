/*
 * Declares translation set persistence on top of the generic and role-map DAO contracts. Designer
 * access is the type-wide default. The uuid, id and name lookups and the cache-data read carry
 * wider role lists of their own.
 */
package com.torneno.translation.persistence;

import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.common.persistence.SpringDao;
import com.torneno.security.acl.Role;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;

@AuthzTargetInterface
@RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
public interface TranslationSetDao extends SpringDao<TranslationSet, Long>, GenericDaoWithRoleMap<TranslationSet, Long> {

  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.STUDIO_EDITORS, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  TranslationSet getByUuid(String uuid);


  @Override
  @RequiresRole(value = {
      SystemRole.DESIGNER,
      SystemRole.CONTROL_PANEL_USERS}, allowForSysAdmins = true)
  Map<Long, String> getUuidsFromIds(Long... ids);


  /**
   * Unlike the id-to-uuid mapping above, uuid-to-id conversion is also open to app users.
   */
  @RequiresRole(value = {
      SystemRole.DESIGNER,
      SystemRole.CONTROL_PANEL_USERS,
      SystemRole.APP_USER},
      allowForSysAdmins = true
  )
  Map<String, Long> getIdsFromUuids(String... uuids);


  /**
   * Checks if provided `name` is unique for a TranslationSet not matching the `uuid`  argument
   */
  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR, SystemRole.APP_USER}, allowForSysAdmins = true)
  boolean isNameUnique(String name, String uuid);

  /**
   * This method and the two below carry no annotation of their own, so only the interface-level
   * designer rule is declared for them.
   */
  List<Long> getVisibleTranslationSets(Role requiredRole, ImmutableSet<Role> ascendingRoles);

  void updateSetVersionUuidAndAuditInfo(TranslationSet translationSet);

  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR, SystemRole.APP_USER}, allowForSysAdmins = true)
  TranslationSetCacheData getTranslationSetCacheData(Long translationSetId);

  List<String> getTranslationSetUuidsWithDefaultLocaleId(Long defaultLocaleId);
}
