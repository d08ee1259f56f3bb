package com.torneno.translation.persistence;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

/**
 * Holds information needed to translate strings.
 *
 * This must remain serializable, because it may be stored in a cache
 */
public class TranslationStringCacheData implements Serializable {
  private final Long translationSetId;
  private final String translationSetUuid;
  private final Set<TranslatedTextEvaluationData> translatedTextEvaluationData;
  /**
   * Neither set is ever null after construction; callers may iterate without a null check.
   */
  private final Set<TranslationVariableEvaluationData> translationVariableEvaluationData;

  /**
   * Null sets are replaced with empty sets, so the stored sets are never null.
   */
  public TranslationStringCacheData(
          Long translationSetId,
          String translationSetUuid,
          Set<TranslatedTextEvaluationData> translatedTextEvaluationData,
          Set<TranslationVariableEvaluationData> translationVariableEvaluationData) {
    this.translationSetId = translationSetId;
    this.translationSetUuid = translationSetUuid;
    // A caller-supplied set is kept by reference, while null becomes the shared immutable empty
    // set, so adding to it throws.
    this.translatedTextEvaluationData = translatedTextEvaluationData == null ? Collections.emptySet() : translatedTextEvaluationData;
    this.translationVariableEvaluationData =
            translationVariableEvaluationData == null ? Collections.emptySet() : translationVariableEvaluationData;
  }

  public Long getTranslationSetId() {
    return translationSetId;
  }

  public String getTranslationSetUuid() {
    return translationSetUuid;
  }

  public Set<TranslatedTextEvaluationData> getTranslatedTextEvaluationData() {
    return translatedTextEvaluationData;
  }

  public Set<TranslationVariableEvaluationData> getTranslationVariableEvaluationData() {
    return translationVariableEvaluationData;
  }
}
