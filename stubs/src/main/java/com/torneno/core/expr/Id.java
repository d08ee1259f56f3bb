// Stand-in for the host platform: an identifier (domain and name) of a function or other named expression element.
package com.torneno.core.expr;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/** Names compare case-insensitively. A null domain is a bare identifier. */
public final class Id implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Domain domain;
  private final String originalKey;

  public Id(Domain domain, String name) {
    this.domain = domain;
    this.originalKey = name;
  }

  /** The name as written, without its domain. */
  public String getOriginalKey() {
    return originalKey;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Id && domain == ((Id) o).domain
        && originalKey.toLowerCase(Locale.ROOT).equals(((Id) o).originalKey.toLowerCase(Locale.ROOT));
  }

  @Override
  public int hashCode() {
    return Objects.hash(domain, originalKey.toLowerCase(Locale.ROOT));
  }

  @Override
  public String toString() {
    return domain == null ? originalKey : domain.getOriginalDomainName() + "!" + originalKey;
  }
}
