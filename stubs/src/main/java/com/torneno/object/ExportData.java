// Stand-in for the host platform: what an export writes for one design object.
package com.torneno.object;

import com.torneno.object.versions.DesignObjectVersion;
import com.torneno.security.acl.RoleMap;

import java.util.List;

public class ExportData<T> {
  private final T object;
  private final String versionUuid;
  private final List<DesignObjectVersion> history;
  private final RoleMap roleMap;

  public ExportData(T object, String versionUuid, List<DesignObjectVersion> history, RoleMap roleMap) {
    this.object = object;
    this.versionUuid = versionUuid;
    this.history = history;
    this.roleMap = roleMap;
  }
}
