/*
 * Registers the translation checks used by design guidance. Three beans are providers, each a
 * lambda that builds a fresh tree visitor for the tree context it receives; one also captures the
 * evaluation cache service so that its visitors share it. The last bean builds the translation-set
 * persister from services supplied by the context. The imported reference-resolver configuration
 * adds its beans to the same context.
 */
package com.torneno.translation.guidance;

import com.torneno.designguidance.evaluation.DesignGuidanceEvaluator;
import com.torneno.designguidance.expression.visitors.DesignGuidanceTreeVisitorProvider;
import com.torneno.designguidance.persistence.DesignGuidanceObjectInfoHelperService;
import com.torneno.designguidance.persistence.DesignGuidancePersistenceHelper;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.expr.lor.ImproperlyScopeTranslationVariableTreeVisitor;
import com.torneno.expr.lor.InvalidTranslationStringReferenceTreeVisitor;
import com.torneno.expr.lor.TranslationDynamicCallKeywordsTreeVisitor;
import com.torneno.features.FeatureToggleClient;
import com.torneno.translation.lor.TranslationStringReferenceResolverSpringConfig;
import com.torneno.translation.persistence.TranslationStringEvaluationCacheService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Import({ TranslationStringReferenceResolverSpringConfig.class })
@Configuration
public class TranslationStringDesignGuidanceSpringConfig {

  // A lambda rather than one visitor instance, so each call gets a new visitor bound to that
  // call's tree context.
  @Bean
  public DesignGuidanceTreeVisitorProvider invalidTranslationStringReferenceTreeVisitor() {
    return treeContext -> new InvalidTranslationStringReferenceTreeVisitor(treeContext);
  }

  @Bean
  public DesignGuidanceTreeVisitorProvider improperlyScopeTranslationVariableTreeVisitor() {
    return treeContext -> new ImproperlyScopeTranslationVariableTreeVisitor(treeContext);
  }

  // The cache service is injected once when this bean is created, and every visitor this provider
  // builds reuses that same service.
  @Bean
  public DesignGuidanceTreeVisitorProvider translationDynamicKeywordsTreeVisitor(
      TranslationStringEvaluationCacheService translationStringEvaluationCacheService) {
    return treeContext -> new TranslationDynamicCallKeywordsTreeVisitor(treeContext,
        translationStringEvaluationCacheService);
  }

  // Package-private bean method; Spring injects all five arguments and they are passed on
  // unchanged.
  @Bean
  DesignGuidanceTranslationSetPersister translationSetDesignGuidancePersister(
      DesignGuidanceService designGuidanceService,
      DesignGuidancePersistenceHelper designGuidancePersistenceHelper,
      DesignGuidanceEvaluator designGuidanceEvaluator,
      DesignGuidanceObjectInfoHelperService designGuidanceObjectInfoHelperService,
      FeatureToggleClient featureToggleClient) {
    return new DesignGuidanceTranslationSetPersister(designGuidanceService,
        designGuidancePersistenceHelper, designGuidanceEvaluator, designGuidanceObjectInfoHelperService, featureToggleClient);
  }
}
