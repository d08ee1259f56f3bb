// Stand-in for the host platform: a reference to a group by id and uuid.
package com.torneno.type.refs;

import java.io.Serializable;

public final class GroupRef implements Ref<Long, String>, Serializable {
  private static final long serialVersionUID = 1L;

  private final Long id;
  private final String uuid;

  public GroupRef(Long id, String uuid) {
    this.id = id;
    this.uuid = uuid;
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public Ref<Long, String> build(Long id, String uuid) {
    return new GroupRef(id, uuid);
  }
}
