// Stand-in for the host platform: reads "<prefix>.<key>" settings from the system properties, with defaults.
package com.torneno.common.config;

public abstract class AbstractConfiguration {
  private final String prefix;

  /** The host's flag for configurations that can be reloaded is not used here. */
  protected AbstractConfiguration(String prefix, boolean reloadable) {
    this.prefix = prefix;
  }

  private String getString(String key) {
    String value = System.getProperty(prefix + "." + key);
    return value == null || value.trim().isEmpty() ? null : value.trim();
  }

  protected Integer getInt(String key, int defaultValue) {
    String value = getString(key);
    return value == null ? defaultValue : Integer.parseInt(value);
  }

  protected Long getLong(String key, long defaultValue) {
    String value = getString(key);
    return value == null ? defaultValue : Long.parseLong(value);
  }
}
