/*
 * Declares the bean that builds the translation-set app designer filter option from the feature
 * toggle client.
 */
package com.torneno.translation.object;

import com.torneno.features.FeatureToggleClient;

import org.springframework.context.annotation.Bean;

public class TranslationSetFilterSpringConfig {

  @Bean
  public TranslationObjectFilterSupport translationObjectFilterSupport(FeatureToggleClient featureToggleClient) {
    return new TranslationObjectFilterSupport(featureToggleClient);
  }
}
