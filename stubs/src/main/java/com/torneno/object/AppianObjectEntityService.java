// Stand-in for the host platform: a service over design objects stored as entities.
package com.torneno.object;

import java.util.Map;

public interface AppianObjectEntityService {
  Map<Long, String> getUuidsFromIds(Long... ids);
}
