/*
 * Holds the set, string and variable caches and removes related entries together, so dropping a
 * set or string also drops what hangs off it. Removing a set first looks up its string uuids by
 * scanning the string cache. It then removes each of those strings along with the variable entries
 * that string lists, and only then removes the set entry. clearAll empties all three caches.
 */
package com.torneno.translation.cache;

import com.torneno.translation.persistence.TranslationStringCacheData;

import java.util.Set;

public class TranslationDataCacheManager {

  private final TranslationSetCache setDataCache;
  private final TranslationStringCache stringDataCache;
  private final TranslationStringVariableCache variableDataCache;

  public TranslationDataCacheManager(TranslationSetCache setDataCache,
      TranslationStringCache stringDataCache, TranslationStringVariableCache variableDataCache) {
    this.setDataCache = setDataCache;
    this.stringDataCache = stringDataCache;
    this.variableDataCache = variableDataCache;
  }

  public TranslationSetCache getSetDataCache() {
    return setDataCache;
  }

  public TranslationStringCache getStringDataCache() {
    return stringDataCache;
  }

  public TranslationStringVariableCache getVariableDataCache() {
    return variableDataCache;
  }

  /**
   * A null id does nothing; a set with no cached strings still has its own entry removed.
   */
  public void removeBySetId(Long translationSetId) {
    if (translationSetId == null) {
      return;
    }
    Set<String> stringUuids = this.stringDataCache.getStringUuidsBySetId(translationSetId);
    if (stringUuids != null && !stringUuids.isEmpty()) {
      stringUuids.forEach(this::removeByStringUuid);
    }
    this.setDataCache.remove(translationSetId);
  }

  public void removeByStringUuid(String translationStringUuid) {
    if (translationStringUuid == null) {
      return;
    }
    // The string data must be read before its entry is removed, because it is the only source here
    // of the variable uuids to evict; an uncached uuid removes nothing.
    TranslationStringCacheData translationStringCacheData = this.stringDataCache.get(translationStringUuid);
    if (translationStringCacheData != null) {
      translationStringCacheData.getTranslationVariableEvaluationData().forEach(variableEvaluationData ->
          variableDataCache.remove(variableEvaluationData.getUuid()));
      this.stringDataCache.remove(translationStringUuid);
    }
  }

  public void clearAll() {
    this.setDataCache.clear();
    this.stringDataCache.clear();
    this.variableDataCache.clear();
  }

}
