/*
 * Script function that takes one key and returns, as a string, the value the injected
 * configuration object holds for that key. The lookup is delegated entirely, so what an unknown
 * key produces depends on getValueByKey.
 */
package com.torneno.translation.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.translation.config.TranslationSetDesignObjectConfiguration;

/**
 * Expose an Appian function which returns configuration values that
 * configure Translation Sets.
 */
public class GetTranslationSetDesignObjectConfiguration extends Function {

  private static final long serialVersionUID = 1L;
  private final transient TranslationSetDesignObjectConfiguration translationSetDesignObjectConfiguration;
  public static final String FN_NAME = "getTranslationSetDesignObjectConfiguration";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  public GetTranslationSetDesignObjectConfiguration(TranslationSetDesignObjectConfiguration translationSetDesignObjectConfiguration) {
    this.translationSetDesignObjectConfiguration = translationSetDesignObjectConfiguration;
    setKeywords(new String[]{"key"});
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext session) throws ScriptException {
    // Exactly one argument, the key, is required.
    check(value, 1, 1);
    // The argument's string form is used as the lookup key.
    return Type.STRING
            .valueOf(translationSetDesignObjectConfiguration.getValueByKey(value[0].toString()));
  }
}
