/*
 * Spring configuration that builds the translation autosuggest provider from five injected beans.
 * It passes the ExpressionSuggestion constructor reference as the supplier, so the provider
 * creates a new suggestion object for each suggestion it builds.
 */
package com.torneno.translation.autosuggest;

import com.torneno.expr.lor.TranslationSetFeatureToggle;
import com.torneno.features.FeatureToggleClient;
import com.torneno.translation.persistence.TranslationLocaleService;
import com.torneno.translation.persistence.TranslationStringEvaluationCacheService;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.type.cdt.value.ExpressionSuggestion;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TranslationAutoSuggestSpringConfig {

  @Bean
  public TranslationStringAutoSuggestProvider translationAutoSuggestProvider(
      TranslationSetFeatureToggle translationSetFeatureToggle,
      TranslationStringService translationStringService,
      TranslationLocaleService translationLocaleService,
      FeatureToggleClient featureToggleClient,
      TranslationStringEvaluationCacheService translationStringEvaluationCacheService) {
    // The arguments must follow the provider constructor's order, which puts the feature toggle
    // client before the evaluation cache service, unlike this method's parameter list.
    return new TranslationStringAutoSuggestProvider(
        ExpressionSuggestion::new,
        translationSetFeatureToggle,
        translationStringService,
        translationLocaleService,
        featureToggleClient,
        translationStringEvaluationCacheService);
  }
}
