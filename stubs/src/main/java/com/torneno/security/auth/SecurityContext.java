// Stand-in for the host platform: who the current user is, their groups and locale, and whether they are a system administrator.
package com.torneno.security.auth;

import com.torneno.type.refs.GroupRef;
import com.torneno.type.refs.UserRef;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

public final class SecurityContext {
  private final UserRef userRef;
  private final boolean sysAdmin;
  private final Set<GroupRef> memberGroupRefs;
  private final Locale locale;

  public SecurityContext(UserRef userRef, boolean sysAdmin, Set<GroupRef> memberGroupRefs, Locale locale) {
    this.userRef = userRef;
    this.sysAdmin = sysAdmin;
    this.memberGroupRefs = Collections.unmodifiableSet(memberGroupRefs);
    this.locale = locale;
  }

  public UserRef getUserRef() {
    return userRef;
  }

  public boolean isSysAdmin() {
    return sysAdmin;
  }

  public String getName() {
    return userRef.getUsername();
  }

  public String getUserUuid() {
    return userRef.getUuid();
  }

  public Set<GroupRef> getMemberGroupRefs() {
    return memberGroupRefs;
  }

  public Set<String> getMemberGroupUuids() {
    return memberGroupRefs.stream().map(GroupRef::getUuid).collect(Collectors.toSet());
  }

  public Locale getLocale() {
    return locale;
  }

  /** The same user, groups and locale with system administrator rights. */
  SecurityContext asAdmin() {
    return new SecurityContext(userRef, true, memberGroupRefs, locale);
  }
}
