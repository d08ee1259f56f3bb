// Stand-in for the host platform: the security beans the module uses.
package com.torneno.security;

import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.security.changelog.SecurityAuditLogger;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.security.user.service.UserService;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SecuritySpringConfig {

  @Bean
  public SecurityContextProvider securityContextProvider() {
    return new SecurityContextProvider();
  }

  @Bean
  public SecurityEscalator securityEscalator(SecurityContextProvider securityContextProvider) {
    return new SecurityEscalator(securityContextProvider);
  }

  @Bean
  public SecurityAuditLogger securityAuditLogger() {
    return new SecurityAuditLogger();
  }

  @Bean
  public UserService userService(SessionFactory sessionFactory) {
    UserService userService = new UserService();
    userService.setSessionFactory(sessionFactory);
    return userService;
  }

  @Bean
  public KdbRdbmsIdBinder kdbRdbmsIdBinder() {
    return new KdbRdbmsIdBinder();
  }
}
