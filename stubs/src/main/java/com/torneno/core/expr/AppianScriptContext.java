// Stand-in for the host platform: the context an expression is evaluated in (the user's locale, service context and bindings).
package com.torneno.core.expr;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.services.ServiceContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppianScriptContext {
  private final Locale locale;
  private final ServiceContext serviceContext;
  private final Map<String, Value> attributes = new HashMap<>();
  private final ExpressionEnvironment expressionEnvironment = new ExpressionEnvironment(new SettingsProvider());

  /** The service context identifies the current user. */
  public AppianScriptContext(Locale locale, ServiceContext serviceContext) {
    this.locale = locale;
    this.serviceContext = serviceContext;
  }

  public Locale getLocale() {
    return locale;
  }

  public ServiceContext getServiceContext() {
    return serviceContext;
  }

  /** The session that casts and conversions run in: the context itself. */
  public AppianScriptContext getSession() {
    return this;
  }

  public Value getAttributeOrNull(String key) {
    return attributes.get(key);
  }

  public ExpressionEnvironment getExpressionEnvironment() {
    return expressionEnvironment;
  }

  /** The environment of the evaluating engine. */
  public static class ExpressionEnvironment {
    private final SettingsProvider settingsProvider;

    public ExpressionEnvironment(SettingsProvider settingsProvider) {
      this.settingsProvider = settingsProvider;
    }

    public SettingsProvider getSettingsProvider() {
      return settingsProvider;
    }
  }
}
