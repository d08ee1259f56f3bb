package com.torneno.translation.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

/**
 * Translated texts. They are removed explicitly, once neither a string nor a history version
 * refers to them.
 */
@AuthzTargetInterface
@RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
public interface TranslatedTextDao extends SpringDao<TranslatedText, Long> {
}
