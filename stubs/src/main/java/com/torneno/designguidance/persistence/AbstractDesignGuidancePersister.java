// Stand-in for the host platform: evaluates design guidance for an object and stores it through DesignGuidanceService.
package com.torneno.designguidance.persistence;

import com.torneno.designguidance.evaluation.DesignGuidanceEvaluator;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;

public abstract class AbstractDesignGuidancePersister<T> {

  private final DesignGuidanceService designGuidanceService;
  private final DesignGuidancePersistenceHelper designGuidancePersistenceHelper;
  private final DesignGuidanceEvaluator designGuidanceEvaluator;

  protected AbstractDesignGuidancePersister(DesignGuidanceService designGuidanceService,
      DesignGuidancePersistenceHelper designGuidancePersistenceHelper, DesignGuidanceEvaluator designGuidanceEvaluator,
      DesignGuidanceObjectInfoHelperService designGuidanceObjectInfoHelperService) {
    this.designGuidanceService = designGuidanceService;
    this.designGuidancePersistenceHelper = designGuidancePersistenceHelper;
    this.designGuidanceEvaluator = designGuidanceEvaluator;
  }

  public abstract Long getTypeId(T value);

  public abstract String getUuid(T value);

  public abstract boolean shouldProcess(T value);

  public abstract Long getId(T value);

  public abstract Object getRoleMap(T value);

  public boolean supports(Object type) {
    return false;
  }

  /** Evaluates and stores the guidance of one object; objects that should not be processed are skipped. */
  public void persist(T value) {
    if (!shouldProcess(value)) {
      return;
    }
    Long typeId = getTypeId(value);
    List<DesignGuidanceExpression> recommendations = designGuidanceEvaluator.evaluate(typeId, value);
    designGuidanceService.save(designGuidancePersistenceHelper.toObjectGuidance(typeId, getUuid(value), getId(value),
        getRoleMap(value), recommendations));
  }
}
