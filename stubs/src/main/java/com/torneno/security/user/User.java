// Stand-in for the host platform: a platform user (table usr).
package com.torneno.security.user;

import com.torneno.type.refs.UserRef;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "usr")
public class User implements Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "username", nullable = false, unique = true)
  private String username;

  public User() {}

  public User(String username) {
    this.username = username;
  }

  /** A reference to an existing user row. */
  public User(UserRef userRef) {
    this.id = userRef.getId();
    this.username = userRef.getUsername();
  }

  public Long getId() {
    return id;
  }

  public String getUsername() {
    return username;
  }

  public UserRef toUserRef() {
    return new UserRef(id, username);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof User && Objects.equals(getUsername(), ((User) o).getUsername());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getUsername());
  }
}
