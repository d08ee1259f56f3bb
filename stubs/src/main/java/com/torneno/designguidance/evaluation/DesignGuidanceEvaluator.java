// Stand-in for the host platform: evaluates the host's design-guidance rules on one object. The
// host's own rules are not rebuilt, so no object gets a recommendation from here.
package com.torneno.designguidance.evaluation;

import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.ArrayList;
import java.util.List;

public class DesignGuidanceEvaluator {

  public DesignGuidanceEvaluator() {
  }

  public List<DesignGuidanceExpression> evaluate(Long typeId, Object object) {
    return new ArrayList<>();
  }
}
