// Stand-in for the host platform: reads a localized text from a resource bundle, filling in MessageFormat arguments.
package com.torneno.core.expr.fn.text;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class ResourceFromBundleAppianInternal {
  private ResourceFromBundleAppianInternal() {
  }

  public static String getInternationalizedValue(String bundleName, String key, Locale locale, Object... args) {
    String text = ResourceBundle.getBundle(bundleName, locale).getString(key);
    return args == null || args.length == 0 ? text : new MessageFormat(text, locale).format(args);
  }
}
