// Stand-in for the host platform: declares a feature toggle and whether it is on by default.
package com.torneno.features.internal;

public class FeatureToggleDefinition {
  private final String name;
  private final boolean defaultEnabled;

  public FeatureToggleDefinition(String name, boolean defaultEnabled) {
    this.name = name;
    this.defaultEnabled = defaultEnabled;
  }

  public String getName() {
    return name;
  }

  public boolean isDefaultEnabled() {
    return defaultEnabled;
  }
}
