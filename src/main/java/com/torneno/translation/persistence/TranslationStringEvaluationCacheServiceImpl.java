/*
 * Reads translation set, string and variable data through the cache manager's caches, falling back
 * on a miss to the RDBMS service, whose shown implementation puts every non-null result into those
 * same caches. A key's first lookup therefore reaches the database and later ones are served from
 * memory, while a key that loads as null reaches it every time. For one string it also maps the
 * uuids of variables used in its default-locale text to their names.
 */
package com.torneno.translation.persistence;

import com.torneno.core.localization.functions.TranslationVariablesExtractor;
import com.torneno.translation.cache.TranslationDataCacheManager;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class TranslationStringEvaluationCacheServiceImpl implements TranslationStringEvaluationCacheService {
  private final TranslationDataCacheManager translationDataCacheManager;
  private final TranslationStringEvaluationRdbmsService rdbmsEvaluationService;

  public TranslationStringEvaluationCacheServiceImpl(TranslationDataCacheManager translationDataCacheManager,
      TranslationStringEvaluationRdbmsService rdbmsEvaluationService) {
    this.translationDataCacheManager = translationDataCacheManager;
    this.rdbmsEvaluationService = rdbmsEvaluationService;
  }

  @Override
  public TranslationSetCacheData getTranslationSetCacheData(Long translationSetId) {
    // A null from the cache is treated as a miss; the fallback's result, null included, is
    // returned unchanged.
    TranslationSetCacheData translationSetCacheData = translationDataCacheManager.getSetDataCache().get(translationSetId);
    if (translationSetCacheData == null) {
      translationSetCacheData = rdbmsEvaluationService.getTranslationSetCacheData(translationSetId);
    }
    return translationSetCacheData;
  }

  @Override
  public TranslationStringCacheData getTranslationStringCacheData(String translationStringUuid) {
    TranslationStringCacheData translationStringCacheData = translationDataCacheManager.getStringDataCache().get(translationStringUuid);
    if (translationStringCacheData == null) {
      translationStringCacheData = rdbmsEvaluationService.getTranslationStringCacheData(translationStringUuid);
    }
    return translationStringCacheData;
  }

  @Override
  public TranslationStringVariableCacheData getTranslationStringVariableCacheData(String translationVariableUuid) {
    TranslationStringVariableCacheData translationStringVariableCacheData = translationDataCacheManager.getVariableDataCache().get(translationVariableUuid);
    if (translationStringVariableCacheData == null) {
      translationStringVariableCacheData = rdbmsEvaluationService.getTranslationStringVariableCacheData(translationVariableUuid);
    }
    return translationStringVariableCacheData;
  }

  @Override
  public Map<String, String> getTranslationVariableMapFromPrimaryLocale(String translationStringUuid) {
    // Entries keep the iteration order of the extracted name set.
    Map<String, String> variableUuidNameMap = new LinkedHashMap<>();
    // Both the string and its set must resolve, as neither result is null-checked before use.
    TranslationStringCacheData translationStringCacheData = getTranslationStringCacheData(translationStringUuid);
    TranslationSetCacheData translationSetCache = getTranslationSetCacheData(translationStringCacheData.getTranslationSetId());
    Locale defaultLocale = translationSetCache.getDefaultLocale();
    // Only the first text entry in the set's default locale is read; with none, the map is
    // returned empty.
    Optional<TranslatedTextEvaluationData> translatedTextEvaluationData = translationStringCacheData.getTranslatedTextEvaluationData()
        .stream().filter(textEvaluationData -> textEvaluationData.getLocale().equals(defaultLocale)).findFirst();

    if (translatedTextEvaluationData.isPresent()) {
      // map the variables used in the default locale text to their uuids
      Set<String> variableNames = TranslationVariablesExtractor.extractDynamicVariablesFromString(
          translatedTextEvaluationData.get().getTranslatedText());
      variableNames.stream().forEach(variableName -> {
          // Names are matched exactly against the string's variable records, and the first match
          // wins; a name with no record is skipped. Text using x and y with a record only for x
          // yields one entry, from x's uuid to x.
          Optional<TranslationVariableEvaluationData> currentTranslationVariableData = translationStringCacheData
              .getTranslationVariableEvaluationData().stream().
              filter(variableEvaluationData -> variableEvaluationData.getName().equals(variableName))
              .findFirst();
            if (currentTranslationVariableData.isPresent()) {
              variableUuidNameMap.put(currentTranslationVariableData.get().getUuid(), currentTranslationVariableData.get().getName());
            }
        });
    }
    return variableUuidNameMap;
  }
}
