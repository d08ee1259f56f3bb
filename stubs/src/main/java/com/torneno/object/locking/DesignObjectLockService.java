// Stand-in for the host platform: the design-object lock service, handed to the entity services; nothing in the module locks through it.
package com.torneno.object.locking;

public class DesignObjectLockService {

  public DesignObjectLockService() {}
}
