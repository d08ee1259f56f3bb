/*
 * Typed wrapper over a generic Cache holding translation string variable data keyed by variable
 * uuid. The cache manager evicts these entries using the uuids listed in each string's cached
 * data. put ignores a null value, and clear runs only when the cache is not empty.
 */
package com.torneno.translation.cache;

import com.torneno.cache.Cache;
import com.torneno.translation.persistence.TranslationStringVariableCacheData;

/**
 * A cache of translation string variable data keyed by translation string variable uuid.
 */
public class TranslationStringVariableCache implements TranslationDataCache<String, TranslationStringVariableCacheData> {

  public static final String TRANSLATION_STRING_VARIABLE_DATA_CACHE_CONFIG =
      "appian/cache/jcs-translationStringVariableDataCache-config.ccf";

  /**
   * Supplied by the Spring config, which builds it from the config path above.
   */
  private final Cache cache;

  public TranslationStringVariableCache(Cache cache) {
    this.cache = cache;
  }

  @Override
  public TranslationStringVariableCacheData get(String translationStringVariableUuid) {
    return (TranslationStringVariableCacheData) this.cache.get(translationStringVariableUuid);
  }

  @Override
  public void put(String translationStringVariableUuid, TranslationStringVariableCacheData translationStringVariableCacheData) {
    if (translationStringVariableCacheData != null) {
      this.cache.fastPut(translationStringVariableUuid, translationStringVariableCacheData);
    }
  }

  @Override
  public void remove(String translationStringVariableUuid) {
    this.cache.remove(translationStringVariableUuid);
  }

  @Override
  public void clear() {
    if (!this.cache.isEmpty()) {
      this.cache.clear();
    }
  }

}
