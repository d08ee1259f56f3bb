// Stand-in for the host platform: a role as an import package lists it, with the usernames and group uuids that hold it.
package com.torneno.suiteapi.common;

import java.util.Set;

public class Role {
  private final String name;
  private final Set<String> users;
  private final Set<String> groups;

  public Role(String name, Set<String> users, Set<String> groups) {
    this.name = name;
    this.users = users;
    this.groups = groups;
  }

  public String getName() {
    return name;
  }

  public Set<String> getUsers() {
    return users;
  }

  public Set<String> getGroups() {
    return groups;
  }
}
