/*
 * Adapts translation sets to the shared design-guidance persistence base class. Each hook reads
 * the type constant, id, uuid or role map straight from the given set, so the base class can store
 * guidance results against it. The constructor passes the four design-guidance collaborators to
 * the base class.
 */
package com.torneno.translation.guidance;

import com.torneno.core.type.CoreTypeLong;
import com.torneno.designguidance.evaluation.DesignGuidanceEvaluator;
import com.torneno.designguidance.persistence.AbstractDesignGuidancePersister;
import com.torneno.designguidance.persistence.DesignGuidanceObjectInfoHelperService;
import com.torneno.designguidance.persistence.DesignGuidancePersistenceHelper;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.features.FeatureToggleClient;
import com.torneno.translation.persistence.TranslationSet;

public class DesignGuidanceTranslationSetPersister extends AbstractDesignGuidancePersister<TranslationSet> {

  private final transient FeatureToggleClient featureToggleClient;

  public DesignGuidanceTranslationSetPersister(DesignGuidanceService designGuidanceService,
      DesignGuidancePersistenceHelper designGuidancePersistenceHelper,
      DesignGuidanceEvaluator designGuidanceEvaluator, DesignGuidanceObjectInfoHelperService designGuidanceObjectInfoHelperService,
      FeatureToggleClient featureToggleClient) {
    super(designGuidanceService, designGuidancePersistenceHelper, designGuidanceEvaluator, designGuidanceObjectInfoHelperService);
    this.featureToggleClient = featureToggleClient;
  }

  @Override
  public Long getTypeId(TranslationSet value) {
    return CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT;
  }

  @Override
  public String getUuid(TranslationSet value) {
    return value.getUuid();
  }

  /**
   * Returns true for every set, so no translation set is filtered out at this step.
   */
  @Override
  public boolean shouldProcess(TranslationSet value) {
    return true;
  }

  @Override
  public Long getId(TranslationSet value) {
    return value.getId();
  }

  @Override
  public Object getRoleMap(TranslationSet value) {
    return value.getRoleMap();
  }

  /**
   * Matches only when the argument equals the translation-set type constant; because equals is
   * called on the constant, a null or differently typed argument yields false.
   */
  public boolean supports(Object type) {
    return CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT.equals(type);
  }
}
