// Stand-in for the host platform: names the user's highest role on a design object (admin, editor or viewer).
package com.torneno.object.transform;

import com.torneno.security.acl.Role;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

public class EntityRoleHelper {

  private final ImmutableSet<Role> allRoles;
  private final Role adminRole;
  private final Role editorRole;
  private final Role viewerRole;

  public EntityRoleHelper(ImmutableSet<Role> allRoles, Role adminRole, Role editorRole, Role viewerRole) {
    this.allRoles = allRoles;
    this.adminRole = adminRole;
    this.editorRole = editorRole;
    this.viewerRole = viewerRole;
  }

  /** Returns "administrator", "editor", "viewer", or null when the user holds none of the object's roles. */
  public String getUserRole(Collection<Role> userRoles) {
    if (userRoles == null) {
      return null;
    }
    if (userRoles.contains(adminRole)) {
      return "administrator";
    }
    if (userRoles.contains(editorRole)) {
      return "editor";
    }
    if (userRoles.contains(viewerRole)) {
      return "viewer";
    }
    return userRoles.stream().anyMatch(allRoles::contains) ? "viewer" : null;
  }
}
