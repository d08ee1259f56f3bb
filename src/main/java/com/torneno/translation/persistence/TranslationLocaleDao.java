/*
 * Declares lookups over translation locales and guards each one with role annotations. The
 * type-level annotation lists no roles beyond the system-administrator allowance. Each method
 * below declares its own wider role list.
 */
package com.torneno.translation.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;
import java.util.Locale;
import java.util.Set;

@AuthzTargetInterface
@RequiresRole(value = {}, allowForSysAdmins = true)
public interface TranslationLocaleDao extends SpringDao<TranslationLocale, Long> {

  // The single-id lookup also admits app users and quick app creators. The set lookup, the full
  // listing and both most-used queries stay designer-only.
  @Override
  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR, SystemRole.APP_USER}, allowForSysAdmins = true)
  TranslationLocale get(Long id);

  @RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
  TranslationLocale getByJavaLocale(Locale javaLocale);

  @Override
  @RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
  List<TranslationLocale> get(Set<Long> ids);

  @RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
  List<TranslationLocale> getAll();

  @RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
  TranslationLocale getMostUsedPrimaryLocale();

  @RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
  TranslationLocale getMostUsedSupportedLocale();

}
