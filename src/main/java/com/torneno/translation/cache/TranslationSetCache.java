/*
 * Typed wrapper over a generic Cache for translation set data keyed by set id. Values are cast
 * back to TranslationSetCacheData on read. put skips a null value, so no null is ever stored
 * through this class.
 */
package com.torneno.translation.cache;

import com.torneno.cache.Cache;
import com.torneno.translation.persistence.TranslationSetCacheData;

/**
 * A cache of translation set data keyed by translation set id.
 */
public class TranslationSetCache implements TranslationDataCache<Long, TranslationSetCacheData> {

  public static final String TRANSLATION_SET_DATA_CACHE_CONFIG =
      "appian/cache/jcs-translationSetDataCache-config.ccf";

  private final Cache cache;

  public TranslationSetCache(Cache cache) {
    this.cache = cache;
  }

  @Override
  public TranslationSetCacheData get(Long translationSetId) {
    return (TranslationSetCacheData) this.cache.get(translationSetId);
  }

  @Override
  public void put(Long translationSetId, TranslationSetCacheData translationSetCacheData) {
    if (translationSetCacheData != null) {
      this.cache.fastPut(translationSetId, translationSetCacheData);
    }
  }

  @Override
  public void remove(Long translationSetId) {
    this.cache.remove(translationSetId);
  }

  @Override
  public void clear() {
    // The clear call is made only when the cache reports it holds entries.
    if (!this.cache.isEmpty()) {
      this.cache.clear();
    }
  }

}
