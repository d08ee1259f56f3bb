// Stand-in for the host platform: the service context of the current user, taken from the security context.
package com.torneno.services.spring;

import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.ServiceContext;

import org.springframework.beans.factory.annotation.Autowired;

public class ServiceContextProvider {
  @Autowired
  private SecurityContextProvider securityContextProvider;

  public ServiceContextProvider() {}

  public ServiceContext get() {
    SecurityContext securityContext = securityContextProvider.get();
    return new ServiceContext(securityContext.getName(), securityContext.getLocale());
  }
}
