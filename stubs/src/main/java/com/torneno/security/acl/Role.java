// Stand-in for the host platform: a named role an object's role map can grant.
package com.torneno.security.acl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.util.Objects;

public final class Role implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String name;

  public Role(String name) {
    this.name = Objects.requireNonNull(name);
  }

  public String getName() {
    return name;
  }

  /**
   * True when the role named {@code userRoleName} is at least {@code requiredRole} in the ascending
   * order of {@code ascendingRoles}; false for a null or unknown name.
   */
  public static boolean hasSufficientPrivileges(String userRoleName, Role requiredRole, ImmutableSet<Role> ascendingRoles) {
    if (userRoleName == null) {
      return false;
    }
    ImmutableList<Role> ordered = ascendingRoles.asList();
    int held = ordered.indexOf(new Role(userRoleName));
    int required = ordered.indexOf(requiredRole);
    return held >= 0 && required >= 0 && held >= required;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Role && name.equals(((Role) o).name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }
}
