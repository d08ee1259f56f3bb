// Stand-in for the host platform: the environment's settings; here the client features a client has announced.
package com.torneno.core.expr.portable.environment;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Value;

import java.util.HashMap;
import java.util.Map;

public class SettingsProvider {
  private final Map<String, Value> clientFeatures = new HashMap<>();

  public SettingsProvider() {
  }

  /** Feature name to value; the host fills in what the client announced. */
  public Map<String, Value> getClientFeatures(AppianScriptContext context) {
    return clientFeatures;
  }
}
