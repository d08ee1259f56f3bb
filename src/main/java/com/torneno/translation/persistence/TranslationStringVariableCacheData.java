package com.torneno.translation.persistence;

import java.io.Serializable;

/**
 * Holds information about a translationStringVariable.
 *
 * This must remain serializable, because it may be stored in a cache
 */
public class TranslationStringVariableCacheData implements Serializable {
  /**
   * Only the owning string's UUID is cached, enough to reach the string from a variable.
   */
  private final String translationStringUuid;

  /**
   * May hold null; nothing here checks the value.
   */
  public TranslationStringVariableCacheData(String translationStringUuid) {
    this.translationStringUuid = translationStringUuid;
  }

  public String getTranslationStringUuid() {
    return translationStringUuid;
  }
}
