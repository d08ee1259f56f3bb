package com.torneno.translation.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

/**
 * Every call needs the designer role. System administrators are also let through.
 */
@AuthzTargetInterface
@RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
public interface TranslationAsyncImportDao extends SpringDao<TranslationAsyncImport, Long> {

  /**
   * The most recent import into the set, or null when the set has none.
   */
  TranslationAsyncImport findLatestBySetId(Long translationSetId);
}
