/*
 * Immutable, serializable pair of a variable's uuid and name. Equality and the hash code use both
 * fields and handle nulls through Objects. For example, two values with the same uuid but
 * different names are different entries in a set.
 */
package com.torneno.translation.persistence;

import java.io.Serializable;
import java.util.Objects;

/**
 * Uuid and name of a translation variable, as held in the cached data of its string.
 */
public final class TranslationVariableEvaluationData implements Serializable {
  /**
   * A fixed value, so stored serialized forms stay readable as long as the fields are unchanged.
   */
  private static final long serialVersionUID = 1L;

  private final String uuid;
  private final String name;

  public TranslationVariableEvaluationData(String uuid, String name) {
    this.uuid = uuid;
    this.name = name;
  }

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TranslationVariableEvaluationData)) {
      return false;
    }
    TranslationVariableEvaluationData that = (TranslationVariableEvaluationData) o;
    return Objects.equals(uuid, that.uuid) && Objects.equals(name, that.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(uuid, name);
  }
}
