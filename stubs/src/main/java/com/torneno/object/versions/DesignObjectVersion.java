// Stand-in for the host platform: one version of a design object, by object uuid and version uuid.
package com.torneno.object.versions;

import javax.xml.namespace.QName;

public class DesignObjectVersion {
  private final String objectUuid;
  private final String versionUuid;
  private final QName type;

  public DesignObjectVersion(String objectUuid, String versionUuid, QName type) {
    this.objectUuid = objectUuid;
    this.versionUuid = versionUuid;
    this.type = type;
  }

  public String getObjectUuid() {
    return objectUuid;
  }

  public String getVersionUuid() {
    return versionUuid;
  }
}
