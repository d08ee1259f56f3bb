// Stand-in for the host platform: a design object whose versions are identified by a version uuid.
package com.torneno.object;

public interface HasVersionHistory {
  String getVersionUuid();

  void setVersionUuid(String versionUuid);
}
