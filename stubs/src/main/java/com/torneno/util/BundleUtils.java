// Stand-in for the host platform: reads texts from resource bundles, filling in MessageFormat arguments when given.
package com.torneno.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class BundleUtils {
  private BundleUtils() {
  }

  public static String getText(ResourceBundle bundle, String key, Object... args) {
    String text = bundle.getString(key);
    return args.length == 0 ? text : new MessageFormat(text, bundle.getLocale()).format(args);
  }
}
