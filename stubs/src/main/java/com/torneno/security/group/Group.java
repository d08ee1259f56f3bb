// Stand-in for the host platform: a platform group (table grp).
package com.torneno.security.group;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "grp")
public class Group implements Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "uuid", nullable = false, unique = true)
  private String uuid;

  @Column(name = "name")
  private String name;

  public Group() {}

  public Group(String uuid, String name) {
    this.uuid = uuid;
    this.name = name;
  }

  public Long getId() {
    return id;
  }

  public String getUuid() {
    return uuid;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Group && Objects.equals(getUuid(), ((Group) o).getUuid());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getUuid());
  }
}
