// Stand-in for the host platform: object-info lookups for design guidance; the module only hands it to the persister base.
package com.torneno.designguidance.persistence;

public class DesignGuidanceObjectInfoHelperService {

  public DesignGuidanceObjectInfoHelperService() {
  }
}
