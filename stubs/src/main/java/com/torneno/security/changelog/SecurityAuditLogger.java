// Stand-in for the host platform: the security audit log, handed to the entity services; nothing in the module writes to it.
package com.torneno.security.changelog;

public class SecurityAuditLogger {

  public SecurityAuditLogger() {}
}
