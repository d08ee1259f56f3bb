// Stand-in for the host platform: one role of an object's role map with the users and groups that hold it.
package com.torneno.security.acl;

import com.torneno.security.group.Group;
import com.torneno.security.user.User;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

@Entity
@Table(name = "role_map_entry")
public class RoleMapEntry implements Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "role", nullable = false)
  private String role;

  @ManyToMany(fetch = FetchType.EAGER)
  @JoinTable(name = "role_map_entry_usr", joinColumns = @JoinColumn(name = "role_map_entry_id"),
      inverseJoinColumns = @JoinColumn(name = "usr_id"))
  private Set<User> users = new HashSet<>();

  @ManyToMany(fetch = FetchType.EAGER)
  @JoinTable(name = "role_map_entry_grp", joinColumns = @JoinColumn(name = "role_map_entry_id"),
      inverseJoinColumns = @JoinColumn(name = "grp_id"))
  private Set<Group> groups = new HashSet<>();

  public RoleMapEntry() {}

  public RoleMapEntry(Role role, Set<User> users, Set<Group> groups) {
    this.role = role.getName();
    this.users = new HashSet<>(users);
    this.groups = new HashSet<>(groups);
  }

  public Long getId() {
    return id;
  }

  public Role getRole() {
    return new Role(role);
  }

  public Set<User> getUsers() {
    return users;
  }

  public Set<Group> getGroups() {
    return groups;
  }

  /** True when the user (by username) or one of the groups (by id) holds this role. */
  public boolean hasPermissionInRole(String username, Set<Long> groupIds) {
    return users.stream().anyMatch(user -> user.getUsername().equals(username))
        || groups.stream().anyMatch(group -> groupIds.contains(group.getId()));
  }
}
