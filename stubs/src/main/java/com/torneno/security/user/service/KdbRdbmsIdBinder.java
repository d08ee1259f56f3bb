// Stand-in for the host platform: maps group ids between the two stores; here there is one store, so each id maps to itself.
package com.torneno.security.user.service;

import com.torneno.type.refs.GroupRef;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class KdbRdbmsIdBinder {

  public KdbRdbmsIdBinder() {}

  public Map<Long, GroupRef> fromRdbmsGroupRefToK(Collection<GroupRef> rdbmsGroupRefs) {
    Map<Long, GroupRef> kGroupRefs = new LinkedHashMap<>();
    for (GroupRef groupRef : rdbmsGroupRefs) {
      kGroupRefs.put(groupRef.getId(), groupRef);
    }
    return kGroupRefs;
  }
}
