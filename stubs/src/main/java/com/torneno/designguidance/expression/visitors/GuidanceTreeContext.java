// Stand-in for the host platform: the tree context of a design-guidance run, carrying the translation feature flags.
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.tree.visitor.TreeContext;

public class GuidanceTreeContext extends TreeContext {

  private final boolean dynamicFeatureToggleEnabled;
  private final boolean setDesignObjectFeatureToggleEnabled;

  /**
   * @param dynamicFeatureToggleEnabled flag ae.localization.translation-dynamic-string
   * @param setDesignObjectFeatureToggleEnabled flag ae.localization.translation-set-design-object
   */
  public GuidanceTreeContext(boolean dynamicFeatureToggleEnabled, boolean setDesignObjectFeatureToggleEnabled) {
    this.dynamicFeatureToggleEnabled = dynamicFeatureToggleEnabled;
    this.setDesignObjectFeatureToggleEnabled = setDesignObjectFeatureToggleEnabled;
  }

  public boolean isDynamicFeatureToggleEnabled() {
    return dynamicFeatureToggleEnabled;
  }

  public boolean isSetDesignObjectFeatureToggleEnabled() {
    return setDesignObjectFeatureToggleEnabled;
  }
}
