/*
 * Adds a translation-set type option to the app designer object filter. The option shows only
 * while the translation-set design object toggle is on, and only in the all-objects view.
 */
package com.torneno.translation.object;

import com.torneno.core.type.CoreTypeLong;
import com.torneno.features.FeatureToggleClient;
import com.torneno.object.filter.AppDesignerFilterSupport;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class TranslationObjectFilterSupport implements AppDesignerFilterSupport {

  private final FeatureToggleClient featureToggleClient;

  public TranslationObjectFilterSupport(FeatureToggleClient featureToggleClient) {
    this.featureToggleClient = featureToggleClient;
  }

  /**
   * Queried through the client each time, so the option follows the current toggle state.
   */
  @Override
  public boolean isEnabled() {
      return featureToggleClient.isFeatureEnabled("ae.localization.translation-set-design-object");
  }

  @Override
  public Long getType() {
    return CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT;
  }

  @Override
  public String bundleStringKey() {
    return "sysrule.appdesigner.filter.label.type.translationSet";
  }

  @Override
  public String filterValue() {
    // Same value as the string that the translation-set properties transformer passes to its
    // superclass.
    return "translationSet";
  }

  @Override
  public List<Long> supportedContainerTypes() {
    return ImmutableList.of(ALL_OBJECTS_VIEW);
  }
}
