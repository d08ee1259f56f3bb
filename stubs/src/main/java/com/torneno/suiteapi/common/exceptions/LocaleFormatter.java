// Stand-in for the host platform: formats error messages for a locale.
package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;
import java.util.Locale;

public class LocaleFormatter {
  private final Locale locale;

  public LocaleFormatter(Locale locale) {
    this.locale = locale == null ? Locale.US : locale;
  }

  String format(String pattern, Object... args) {
    return new MessageFormat(pattern, locale).format(args);
  }
}
