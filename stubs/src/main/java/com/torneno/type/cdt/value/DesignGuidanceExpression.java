// Stand-in for the host platform: one design-guidance recommendation (message key, severity and the flagged expression text).
package com.torneno.type.cdt.value;

import com.torneno.designguidance.entities.RecommendationSeverity;

public class DesignGuidanceExpression {

  private final String key;
  private final RecommendationSeverity severity;
  private final String expression;

  public DesignGuidanceExpression(String key, RecommendationSeverity severity, String expression) {
    this.key = key;
    this.severity = severity;
    this.expression = expression;
  }

  @Override
  public String toString() {
    return key + " (" + severity + "): " + expression;
  }
}
