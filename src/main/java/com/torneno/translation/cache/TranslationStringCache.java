/*
 * Typed wrapper over a generic Cache that maps translation string uuids to their string data,
 * which carries the owning set id and variable evaluation data. Besides the keyed calls, it offers
 * a reverse lookup from set id to string uuids, which the cache manager uses when it removes a
 * set.
 */
package com.torneno.translation.cache;

import com.torneno.cache.Cache;
import com.torneno.translation.persistence.TranslationStringCacheData;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * A cache for translation string uuids and corresponding translation string data (translation set id and variable evaluation data).
 */
public class TranslationStringCache implements TranslationDataCache<String, TranslationStringCacheData> {

  public static final String TRANSLATION_STRING_DATA_CACHE_CONFIG =
      "appian/cache/jcs-translationStringDataCache-config.ccf";

  private final Cache cache;

  public TranslationStringCache(Cache cache) {
    this.cache = cache;
  }

  @Override
  public TranslationStringCacheData get(String translationStringUuid) {
    return (TranslationStringCacheData) this.cache.get(translationStringUuid);
  }

  @Override
  public void put(String translationStringUuid, TranslationStringCacheData translationStringCacheData) {
    if (translationStringCacheData != null) {
      this.cache.fastPut(translationStringUuid, translationStringCacheData);
    }
  }

  @Override
  public void remove(String translationStringUuid) {
    this.cache.remove(translationStringUuid);
  }

  /**
   * Scans every cached entry, so the cost grows with the whole cache rather than with one set.
   * Keys pass through String.valueOf. Returns null for a null id and an empty set when nothing
   * matches. For example, entries a→set 7 and b→set 8 give {a} for id 7.
   */
  public Set<String> getStringUuidsBySetId(Long translationSetId) {
    if (translationSetId != null) {
      return cache.entrySet().stream()
          .filter(entry -> translationSetId.equals(
              ((TranslationStringCacheData) entry.getValue()).getTranslationSetId()))
          .map(entry -> entry.getKey()).map(String::valueOf)
          .collect(Collectors.toSet());
    }
    return null;
  }

  @Override
  public void clear() {
    if (!this.cache.isEmpty()) {
      this.cache.clear();
    }
  }

}
