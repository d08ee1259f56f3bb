// Stand-in for the host platform: the type registry service; the module only hands it to typed-value wrappers.
package com.torneno.suiteapi.type;

public class TypeService {
  public TypeService() {
  }
}
