/*
 * JPA entity for a variable of a translation string, stored in ts_variable with a
 * database-assigned id, a uuid and a name. A null or empty uuid is replaced with a generated one
 * just before the first insert, which meets the column's not-null rule. The string link is only
 * read here.
 */
package com.torneno.translation.persistence;

import com.torneno.core.expr.fn.designer.GenerateUuidFunction;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;

/**
 * A named variable of a translation string, written as {name} in its texts. The link to the string
 * is written through the string's variable collection; the back-reference here is read-only.
 */
@Entity
@Table(name = "ts_variable")
public class TranslationStringVariable {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "uuid", nullable = false)
  private String uuid;

  @Column(name = "name")
  private String name;

  /**
   * Marked not insertable and not updatable, so setting this field never changes the stored
   * ts_string_id.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "ts_string_id", insertable = false, updatable = false)
  private TranslationString translationString;

  public TranslationStringVariable() {
  }

  public TranslationStringVariable(String uuid, String name) {
    this.uuid = uuid;
    this.name = name;
  }

  /**
   * Runs only before persist. A uuid cleared later on a stored row is not regenerated when the row
   * is updated.
   */
  @PrePersist
  void generateUuidIfMissing() {
    if (uuid == null || uuid.isEmpty()) {
      uuid = GenerateUuidFunction.generateUuid();
    }
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public TranslationString getTranslationString() {
    return translationString;
  }
}
