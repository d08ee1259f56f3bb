// Stand-in for the host platform: turns the roles of an import package into a role map.
package com.torneno.ix.data;

import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.group.Group;
import com.torneno.security.user.User;

import java.util.Set;
import java.util.stream.Collectors;

public final class RoleUtils {

  private RoleUtils() {}

  /** Users and groups are named by username and uuid only; whoever stores the map resolves them. */
  public static RoleMap toRoleMap(Set<com.torneno.suiteapi.common.Role> roles) {
    RoleMap.Builder builder = RoleMap.builder();
    for (com.torneno.suiteapi.common.Role role : roles) {
      Set<User> users = role.getUsers().stream().map(User::new).collect(Collectors.toSet());
      Set<Group> groups = role.getGroups().stream().map(uuid -> new Group(uuid, null)).collect(Collectors.toSet());
      builder.entries(new RoleMapEntry(new Role(role.getName()), users, groups));
    }
    return builder.build();
  }
}
