// Stand-in for the host platform: runs code with system administrator rights.
package com.torneno.security.auth;

import java.util.function.Supplier;

public class SecurityEscalator {
  private final SecurityContextProvider securityContextProvider;

  public SecurityEscalator(SecurityContextProvider securityContextProvider) {
    this.securityContextProvider = securityContextProvider;
  }

  public <T> T runAsAdmin(Supplier<T> supplier) {
    return securityContextProvider.runAs(securityContextProvider.get().asAdmin(), supplier);
  }
}
