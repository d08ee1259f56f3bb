// Stand-in for the host platform: keeps the stored design guidance of each object in memory, by object uuid.
package com.torneno.designguidance.services;

import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DesignGuidanceService {

  public static final class ObjectGuidance {
    private final Long typeId;
    private final String uuid;
    private final Long id;
    private final Object roleMap;
    private final List<DesignGuidanceExpression> recommendations;

    public ObjectGuidance(Long typeId, String uuid, Long id, Object roleMap, List<DesignGuidanceExpression> recommendations) {
      this.typeId = typeId;
      this.uuid = uuid;
      this.id = id;
      this.roleMap = roleMap;
      this.recommendations = recommendations;
    }

    public Long getTypeId() {
      return typeId;
    }

    public String getUuid() {
      return uuid;
    }

    public Long getId() {
      return id;
    }

    public Object getRoleMap() {
      return roleMap;
    }
  }

  private final Map<String, ObjectGuidance> guidanceByUuid = new ConcurrentHashMap<>();

  public DesignGuidanceService() {
  }

  public void save(ObjectGuidance guidance) {
    guidanceByUuid.put(guidance.getUuid(), guidance);
  }

  public ObjectGuidance getGuidance(String uuid) {
    return guidanceByUuid.get(uuid);
  }
}
