// Stand-in for the host platform: answers whether a feature toggle is on, from the registered definitions' defaults.
package com.torneno.features;

import com.torneno.features.internal.FeatureToggleDefinition;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;

public class FeatureToggleClient {
  @Autowired
  private ObjectProvider<FeatureToggleDefinition> definitions;

  public FeatureToggleClient() {}

  /** False for a toggle that no definition declares. */
  public boolean isFeatureEnabled(String name) {
    return definitions.stream()
        .filter(definition -> definition.getName().equals(name))
        .anyMatch(FeatureToggleDefinition::isDefaultEnabled);
  }
}
