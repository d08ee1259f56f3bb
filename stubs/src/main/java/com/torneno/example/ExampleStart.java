// Stand-in for the host platform: the example start. It builds the host's root context from the
// module's configurations, lists the registered expression functions and calls
// getAllTranslationLocales the way the expression engine would.
package com.torneno.example;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Value;
import com.torneno.translation.autosuggest.TranslationAutoSuggestSpringConfig;
import com.torneno.translation.functions.GetAllTranslationLocales;
import com.torneno.translation.guidance.TranslationStringDesignGuidanceSpringConfig;
import com.torneno.translation.ix.analysis.TranslationSetIaSpringConfig;
import com.torneno.translation.locale.TranslationLocaleSpringConfig;
import com.torneno.translation.object.TranslationSetPropertiesSpringConfig;
import com.torneno.translation.object.TranslationSetSpringConfig;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public final class ExampleStart {

  /** The configurations the host builds its root context from; the others come in through {@code @Import}. */
  public static final Class<?>[] ROOT_CONFIGURATIONS = {
      TranslationSetSpringConfig.class, TranslationLocaleSpringConfig.class, TranslationAutoSuggestSpringConfig.class,
      TranslationSetIaSpringConfig.class, TranslationStringDesignGuidanceSpringConfig.class,
      TranslationSetPropertiesSpringConfig.class };

  private ExampleStart() {}

  /** Every function that the context's {@link FunctionSupplier} beans register, by id. */
  public static Map<Id, Function> registeredFunctions(AnnotationConfigApplicationContext context) {
    Map<Id, Function> functions = new LinkedHashMap<>();
    context.getBeansOfType(FunctionSupplier.class).values().forEach(supplier -> functions.putAll(supplier.getFunctions()));
    return functions;
  }

  public static void main(String[] args) throws Exception {
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ROOT_CONFIGURATIONS)) {
      Map<Id, Function> functions = registeredFunctions(context);
      System.out.println("Registered functions (" + functions.size() + "):");
      functions.keySet().forEach(id -> System.out.println("  " + id));
      Value locales = functions.get(GetAllTranslationLocales.FN_ID)
          .eval(new EvalPath(), new Value[0], new AppianScriptContext(Locale.US, null));
      System.out.println("getAllTranslationLocales() = " + locales);
    }
  }
}
