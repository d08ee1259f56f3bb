// Stand-in for the host platform: a reference to a user; here a user's uuid is its username.
package com.torneno.type.refs;

import java.io.Serializable;

public final class UserRef implements Ref<Long, String>, Serializable {
  private static final long serialVersionUID = 1L;

  private final Long id;
  private final String username;

  public UserRef(Long id, String username) {
    this.id = id;
    this.username = username;
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public String getUuid() {
    return username;
  }

  public String getUsername() {
    return username;
  }

  @Override
  public Ref<Long, String> build(Long id, String uuid) {
    return new UserRef(id, uuid);
  }
}
