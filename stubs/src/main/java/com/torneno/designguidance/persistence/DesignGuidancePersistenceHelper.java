// Stand-in for the host platform: builds the guidance record that is stored for one design object.
package com.torneno.designguidance.persistence;

import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;

public class DesignGuidancePersistenceHelper {

  public DesignGuidancePersistenceHelper() {
  }

  public DesignGuidanceService.ObjectGuidance toObjectGuidance(Long typeId, String uuid, Long id, Object roleMap,
      List<DesignGuidanceExpression> recommendations) {
    return new DesignGuidanceService.ObjectGuidance(typeId, uuid, id, roleMap, List.copyOf(recommendations));
  }
}
