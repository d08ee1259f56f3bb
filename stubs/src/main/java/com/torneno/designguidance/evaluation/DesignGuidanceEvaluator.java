// Stand-in for the host platform: runs the design-guidance rules registered for an object type on one object.
package com.torneno.designguidance.evaluation;

import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class DesignGuidanceEvaluator {

  private final Map<Long, List<Function<Object, List<DesignGuidanceExpression>>>> rulesByType = new ConcurrentHashMap<>();

  public DesignGuidanceEvaluator() {
  }

  public void addRule(Long typeId, Function<Object, List<DesignGuidanceExpression>> rule) {
    rulesByType.computeIfAbsent(typeId, t -> new CopyOnWriteArrayList<>()).add(rule);
  }

  public List<DesignGuidanceExpression> evaluate(Long typeId, Object object) {
    List<DesignGuidanceExpression> recommendations = new ArrayList<>();
    for (Function<Object, List<DesignGuidanceExpression>> rule : rulesByType.getOrDefault(typeId, List.of())) {
      recommendations.addAll(rule.apply(object));
    }
    return recommendations;
  }
}
