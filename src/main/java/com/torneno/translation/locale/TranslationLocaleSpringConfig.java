/*
 * Wires translation locales into the context. It registers the startup persister that fills in
 * missing locales and the two locale expression functions, then bundles those functions into one
 * supplier. The persister and both functions take the locale service provided through the imported
 * persistence configuration.
 */
package com.torneno.translation.locale;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.translation.functions.GetAllTranslationLocales;
import com.torneno.translation.functions.GetTranslatedLocaleNameByIds;
import com.torneno.translation.persistence.TranslationLocaleService;
import com.torneno.translation.persistence.TranslationSetPersistenceSpringConfig;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
    TranslationSetPersistenceSpringConfig.class
})
public class TranslationLocaleSpringConfig {

  // The persister's PostConstruct method runs when this bean is created, so creating the bean
  // writes any missing locales during context startup.
  @Bean
  public TranslationLocaleStartupPersister translationLocaleStartupPersister(
      final TranslationLocaleService translationLocaleService,
      final SecurityEscalator securityEscalator) {
    return new TranslationLocaleStartupPersister(translationLocaleService, securityEscalator);
  }

  @Bean
  public GetAllTranslationLocales getAllTranslationLocales(final TranslationLocaleService translationLocaleService) {
    return new GetAllTranslationLocales(translationLocaleService);
  }

  @Bean
  public GetTranslatedLocaleNameByIds getTranslatedLocaleNameByIds(final TranslationLocaleService translationLocaleService) {
    return new GetTranslatedLocaleNameByIds(translationLocaleService);
  }

  // Maps each function's FN_ID to its bean so that the supplier can resolve the functions by id.
  // ImmutableMap's builder throws on build if both FN_ID values are equal, and that would stop the
  // context from starting.
  @Bean
  public FunctionSupplier getTranslationLocalesFunction(GetAllTranslationLocales getListOfSupportedLocales,
      GetTranslatedLocaleNameByIds getTranslatedLocaleNameByIds) {
    final ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
        .put(GetAllTranslationLocales.FN_ID, getListOfSupportedLocales)
        .put(GetTranslatedLocaleNameByIds.FN_ID, getTranslatedLocaleNameByIds)
        .build();
    return new FunctionSupplier(fns);
  }
}
