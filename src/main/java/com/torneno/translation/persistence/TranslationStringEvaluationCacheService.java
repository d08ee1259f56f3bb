package com.torneno.translation.persistence;

import java.util.Map;

/**
 * This interface is used to provide methods using the cache to get the Translation data used for evaluation.
 */
public interface TranslationStringEvaluationCacheService extends TranslationStringEvaluationService {

  /**
   * Keyed by String; the returned map comes from the string's primary locale only.
   */
  Map<String, String> getTranslationVariableMapFromPrimaryLocale(String translationStringUuid);
}
