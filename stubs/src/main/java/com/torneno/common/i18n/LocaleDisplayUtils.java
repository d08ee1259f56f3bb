// Stand-in for the host platform: display names of locale parts.
package com.torneno.common.i18n;

import java.util.Locale;

public final class LocaleDisplayUtils {
  private LocaleDisplayUtils() {
  }

  /** The country's name in the display locale. */
  public static String standardizeCountry(String countryCode, Locale displayLocale) {
    return new Locale("", countryCode).getDisplayCountry(displayLocale);
  }
}
