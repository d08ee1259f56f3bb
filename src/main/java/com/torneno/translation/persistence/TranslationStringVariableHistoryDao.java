package com.torneno.translation.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

/**
 * Calls need the designer role; system administrators are allowed as well.
 */
@AuthzTargetInterface
@RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
public interface TranslationStringVariableHistoryDao extends SpringDao<TranslationStringVariableHistory, Long> {

  /**
   * The stored history row with the variable's uuid and name, or null when there is none.
   */
  TranslationStringVariableHistory getTranslationStringVariableHistory(TranslationStringVariable translationStringVariable);

  TranslationStringVariableHistory getById(Long id);
}
