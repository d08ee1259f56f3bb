// Stand-in for the host platform: an object's role map, one entry per role.
package com.torneno.security.acl;

import com.torneno.security.user.User;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class RoleMap implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Map<Role, RoleMapEntry> entriesByRole;

  private RoleMap(Map<Role, RoleMapEntry> entriesByRole) {
    this.entriesByRole = Collections.unmodifiableMap(new LinkedHashMap<>(entriesByRole));
  }

  public Map<Role, RoleMapEntry> getEntriesByRole() {
    return entriesByRole;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Builder builder(RoleMap roleMap) {
    Builder builder = new Builder();
    roleMap.entriesByRole.values().forEach(builder::entries);
    return builder;
  }

  public static final class Builder {
    private final Map<Role, RoleMapEntry> entriesByRole = new LinkedHashMap<>();

    private Builder() {}

    public Builder entries(RoleMapEntry entry) {
      entriesByRole.put(entry.getRole(), entry);
      return this;
    }

    /** Leaves the stored entries untouched: the role's entry is replaced by a copy without the user. */
    public Builder removeUser(Role role, String username) {
      RoleMapEntry entry = entriesByRole.get(role);
      if (entry != null) {
        Set<User> users = entry.getUsers().stream()
            .filter(user -> !user.getUsername().equals(username))
            .collect(Collectors.toSet());
        entriesByRole.put(role, new RoleMapEntry(role, users, entry.getGroups()));
      }
      return this;
    }

    public RoleMap build() {
      return new RoleMap(entriesByRole);
    }
  }
}
