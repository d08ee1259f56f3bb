package com.torneno.translation.persistence;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A variable as it stood in one or more history versions of a string. Rows are shared between the
 * versions in which the variable kept its uuid and name.
 */
@Entity
@Table(name = "ts_var_hist")
public class TranslationStringVariableHistory {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "uuid")
  private String uuid;

  @Column(name = "name")
  private String name;

  /**
   * JPA needs this no-argument constructor to build instances when loading rows.
   */
  public TranslationStringVariableHistory() {
  }

  /**
   * The id stays null until the row is inserted, when the identity column assigns it.
   */
  public TranslationStringVariableHistory(String uuid, String name) {
    this.uuid = uuid;
    this.name = name;
  }

  public Long getId() {
    return id;
  }

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }
}
