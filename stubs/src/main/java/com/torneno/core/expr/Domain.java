// Stand-in for the host platform: the domains of expression identifiers (the prefix before "!").
package com.torneno.core.expr;

public enum Domain {
  SYS("sys"),
  TS("translation");

  private final String originalDomainName;

  Domain(String originalDomainName) {
    this.originalDomainName = originalDomainName;
  }

  public String getOriginalDomainName() {
    return originalDomainName;
  }
}
