// Stand-in for the host platform: how serious a design-guidance recommendation is.
package com.torneno.designguidance.entities;

public enum RecommendationSeverity {
  HIGH, MEDIUM
}
