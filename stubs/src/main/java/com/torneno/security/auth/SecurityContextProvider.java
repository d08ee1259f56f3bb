// Stand-in for the host platform: holds the current security context, which the host (here the example and tests) sets.
package com.torneno.security.auth;

import com.torneno.type.refs.UserRef;

import java.util.Collections;
import java.util.Locale;
import java.util.function.Supplier;

public class SecurityContextProvider {
  /** No user signed in: an anonymous, non-administrator context. */
  private static final SecurityContext ANONYMOUS =
      new SecurityContext(new UserRef(null, null), false, Collections.emptySet(), Locale.US);

  private volatile SecurityContext current = ANONYMOUS;
  private final ThreadLocal<SecurityContext> override = new ThreadLocal<>();

  public SecurityContextProvider() {}

  public SecurityContext get() {
    SecurityContext context = override.get();
    return context != null ? context : current;
  }

  /** Makes the given context current for every thread. */
  public void set(SecurityContext context) {
    this.current = context == null ? ANONYMOUS : context;
  }

  /** Runs the supplier with the given context on this thread, then restores the previous one. */
  <T> T runAs(SecurityContext context, Supplier<T> supplier) {
    SecurityContext previous = override.get();
    override.set(context);
    try {
      return supplier.get();
    } finally {
      if (previous == null) {
        override.remove();
      } else {
        override.set(previous);
      }
    }
  }
}
