// Stand-in for the host platform: names of the bindings an interface evaluation provides.
package com.torneno.core.sail;

public final class UiSourceBindings {
  /** The client's locale, as a language tag. */
  public static final String ENV_CLIENT_LOCALE = "env!clientLocale";

  private UiSourceBindings() {
  }
}
