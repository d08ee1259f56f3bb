/*
 * Exposes the translation-set loader and the missing-reference transformer for inspection. It
 * imports the translation-set services configuration that supplies the services both need.
 */
package com.torneno.translation.ix.analysis;

import com.torneno.features.FeatureToggleClient;
import com.torneno.translation.persistence.TranslationSetService;
import com.torneno.translation.persistence.TranslationSetServicesSpringConfig;
import com.torneno.translation.persistence.TranslationStringService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({TranslationSetServicesSpringConfig.class})
public class TranslationSetIaSpringConfig {

  @Bean
  public TranslationSetLoader translationSetLoader(TranslationSetService translationSetService, FeatureToggleClient featureToggleClient) {
    return new TranslationSetLoader(translationSetService, featureToggleClient);
  }

  // Spring takes the bean name from the method name, so this is registered as
  // identifyMissingRefUuidValue rather than after the class it returns.
  @Bean
  public ReplaceTranslationStringWithSetInInspectResults identifyMissingRefUuidValue (TranslationStringService translationStringService) {
    return new ReplaceTranslationStringWithSetInInspectResults(translationStringService);
  }
}
