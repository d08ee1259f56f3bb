// Stand-in for the host platform: the calling user's identity and locale.
package com.torneno.services;

import java.util.Locale;

public class ServiceContext {
  private final Identity identity;
  private final Locale locale;

  public ServiceContext(String username, Locale locale) {
    this.identity = new Identity(username);
    this.locale = locale;
  }

  public Identity getIdentity() {
    return identity;
  }

  public Locale getLocale() {
    return locale;
  }

  public static final class Identity {
    private final String identity;

    Identity(String identity) {
      this.identity = identity;
    }

    /** The username. */
    public String getIdentity() {
      return identity;
    }
  }
}
