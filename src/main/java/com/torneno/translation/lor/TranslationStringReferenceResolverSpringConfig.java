/*
 * Wires the translation-string reference resolver and its collaborators into a Spring context, and
 * registers feature toggle definitions for localization features. The resolver bean receives the
 * translation-set toggle, the data supplier and the metrics observer. The data supplier receives
 * that same observer plus service-context, security-context and evaluation-cache dependencies.
 * Spring beans are singletons by default, so the supplier and the resolver share one observer
 * instance. The security and translation-set service configurations are imported, so their beans
 * are registered alongside these and can fill the method parameters.
 */
package com.torneno.translation.lor;

import com.torneno.expr.lor.TranslationSetFeatureToggle;
import com.torneno.expr.lor.TranslationStringDataSupplierImpl;
import com.torneno.expr.lor.TranslationStringReferenceResolver;
import com.torneno.expr.lor.metrics.TranslationStringLiteralObjectReferenceMetricsObserver;
import com.torneno.expr.lor.metrics.TranslationStringLiteralObjectReferenceMetricsObserverImpl;
import com.torneno.expr.lor.supplier.TranslationStringDataSupplier;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.translation.persistence.TranslationSetServicesSpringConfig;
import com.torneno.translation.persistence.TranslationStringEvaluationCacheService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Spring config specifically for {@link TranslationStringReferenceResolver}
 */
@Configuration
@Import(value = { SecuritySpringConfig.class, TranslationSetServicesSpringConfig.class })
public class TranslationStringReferenceResolverSpringConfig {

  // The toggle is a lambda that asks the client on every call instead of reading the flag once at
  // startup, so later checks see a changed flag. TranslationObjectFilterSupport.isEnabled checks
  // the same key.
  @Bean
  public TranslationSetFeatureToggle translationSetFeatureToggle(FeatureToggleClient featureToggleClient) {
    return () -> featureToggleClient.isFeatureEnabled("ae.localization.translation-set-design-object");
  }

  @Bean
  public TranslationStringDataSupplier translationStringDataSupplier(
      ServiceContextProvider serviceContextProvider,
      SecurityContextProvider securityContextProvider,
      TranslationStringEvaluationCacheService translationStringEvaluationCacheService,
      TranslationStringLiteralObjectReferenceMetricsObserver translationStringLiteralObjectReferenceMetricsObserver) {
    return new TranslationStringDataSupplierImpl(serviceContextProvider, securityContextProvider, translationStringEvaluationCacheService, translationStringLiteralObjectReferenceMetricsObserver);
  }

  @Bean
  public TranslationStringReferenceResolver translationStringReferenceResolver(TranslationSetFeatureToggle translationSetFeatureToggle,
      TranslationStringDataSupplier translationStringDataSupplier,
      TranslationStringLiteralObjectReferenceMetricsObserver translationStringLiteralObjectReferenceMetricsObserver) {
    return new TranslationStringReferenceResolver(translationSetFeatureToggle, translationStringDataSupplier, translationStringLiteralObjectReferenceMetricsObserver);
  }

  // Each FeatureToggleDefinition bean declares one toggle key and passes true as its second
  // constructor argument. None of these four keys is the one read by the
  // translationSetFeatureToggle bean.
  @Bean
  public FeatureToggleDefinition translationStringReferenceFeatureToggle() {
    return new FeatureToggleDefinition("ae.localization.translation-in-design-view", true);
  }

  @Bean
  public FeatureToggleDefinition translationStringBulkGenerateFeatureToggle() {
    return new FeatureToggleDefinition("ae.localization.translation-bulk-generate", true);
  }

  @Bean
  public FeatureToggleDefinition translationStringMergeRecurringAndDuplicateStringsFeatureToggle() {
    return new FeatureToggleDefinition("ae.localization.translation-duplicate-strings", true);
  }

  @Bean
  public FeatureToggleDefinition translationStringDuplicateStringsFilterFeatureToggle() {
    return new FeatureToggleDefinition("ae.localization.translation-duplicate-strings-filter", true);
  }

  // Defined once and injected into both the data supplier and the resolver above.
  @Bean
  public TranslationStringLiteralObjectReferenceMetricsObserver translationStringLiteralObjectReferenceMetricsObserver() {
    return new TranslationStringLiteralObjectReferenceMetricsObserverImpl();
  }
}
