package com.torneno.translation.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.expr.lor.supplier.TranslationStringVariableData;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The designer role (or system admin) applies to every method here; the cache-data lookup below
 * lists its own, wider set of roles.
 */
@AuthzTargetInterface
@RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
public interface TranslationStringVariableDao extends SpringDao<TranslationStringVariable, Long> {

  /**
   * Removes the variables of the given strings; an empty list deletes nothing.
   */
  void deleteByTranslationStringIds(List<Long> translationStringIds);

  /**
   * Keyed by variable uuid; uuids with no variable are left out.
   */
  Map<String, TranslationStringVariableData> getTranslationVariableDataByVariableUuid(Set<String> variableUuids);

  Set<String> getAllTranslationVariableUuids();

  /**
   * Takes a variable uuid and gives the cached data of the variable (its string's uuid), or null
   * when there is no such variable.
   */
  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR, SystemRole.APP_USER}, allowForSysAdmins = true)
  TranslationStringVariableCacheData getTranslationStringVariableCacheData(String variableUuid);
}
