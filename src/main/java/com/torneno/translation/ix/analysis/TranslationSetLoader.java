/*
 * Loads translation sets from the relational store for inspection through the shared loader base.
 * Each set is identified as a typed reference of translation-set type carrying its id and uuid. A
 * feature flag, checked on every call, decides whether the loader claims that type at all.
 */
package com.torneno.translation.ix.analysis;

import static com.torneno.core.type.CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT;

import com.appian.dl.repo.TypedRef;
import com.appian.dl.repo.TypedRefImpl;
import com.torneno.features.FeatureToggleClient;
import com.torneno.ix.analysis.RdbmsLoaderBase;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationSetService;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

public class TranslationSetLoader extends RdbmsLoaderBase<Long, TranslationSet, Long> {

  /**
   * Flag read on each call to supports and getAllSupportedTypes, so a change to the flag takes
   * effect without rebuilding the loader.
   */
  private static final String FT_TRANSLATION_SET_DESIGN_OBJECT = "ae.localization.translation-set-design-object";
  private static final Set<Long> SUPPORTED_TYPES = ImmutableSet.of(TRANSLATION_SET_DESIGN_OBJECT);
  private final FeatureToggleClient featureToggleClient;

  public TranslationSetLoader(TranslationSetService translationSetService, FeatureToggleClient featureToggleClient) {
    super(translationSetService);
    this.featureToggleClient = featureToggleClient;
  }

  public boolean supports(Object type) {
    return featureToggleClient.isFeatureEnabled(FT_TRANSLATION_SET_DESIGN_OBJECT)
        && TRANSLATION_SET_DESIGN_OBJECT.equals(type);
  }

  /**
   * Returns the one-element set when the flag is on and an empty set when it is off, which matches
   * what supports reports for the same flag state.
   */
  public Set<Long> getAllSupportedTypes() {
    return featureToggleClient.isFeatureEnabled(FT_TRANSLATION_SET_DESIGN_OBJECT)
        ? SUPPORTED_TYPES : Collections.emptySet();
  }

  @Override
  public Long getType() {
    return TRANSLATION_SET_DESIGN_OBJECT;
  }

  @Override
  public TypedRef<Long, Long> getTypedRef(TranslationSet value) {
    return new TypedRefImpl<>(TRANSLATION_SET_DESIGN_OBJECT, value.getId(), value.getUuid());
  }
}
