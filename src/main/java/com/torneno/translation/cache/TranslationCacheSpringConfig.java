/*
 * Creates the three translation data caches as Spring beans. Each one wraps a cache that the
 * PortableAppianCacheFactory builds from the config path constant on that cache's class. The three
 * are then passed to one TranslationDataCacheManager, which removes set, string and variable
 * entries together. The file also registers three FeatureToggleDefinition beans, each built from a
 * key string and the flag true.
 */
package com.torneno.translation.cache;

import com.torneno.core.cache.PortableAppianCacheFactory;
import com.torneno.features.internal.FeatureToggleDefinition;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TranslationCacheSpringConfig {

  /**
   * The same injected factory is asked for a cache once per bean, each time with a different
   * config path, so every wrapper gets its own cache from that path.
   */
  @Bean
  public TranslationSetCache translationSetDataByStringUuidCache(PortableAppianCacheFactory appianCacheFactory) {
    return new TranslationSetCache(
        appianCacheFactory.getCache(
            TranslationSetCache.TRANSLATION_SET_DATA_CACHE_CONFIG));
  }

  @Bean
  public TranslationStringCache translationStringUuidToSetIdCache(PortableAppianCacheFactory appianCacheFactory) {
    return new TranslationStringCache(
        appianCacheFactory.getCache(
            TranslationStringCache.TRANSLATION_STRING_DATA_CACHE_CONFIG));
  }

  @Bean
  public TranslationStringVariableCache translationStringVariableUuidToStringUuidCache(
      PortableAppianCacheFactory appianCacheFactory) {
    return new TranslationStringVariableCache(
        appianCacheFactory.getCache(TranslationStringVariableCache.TRANSLATION_STRING_VARIABLE_DATA_CACHE_CONFIG)
    );
  }

  /**
   * The TranslationDataCacheManager is in charge of updating the translation
   * data caches, which hold data from
   * translation set (TS), translation string (TSTR) and
   * translation string variable (TSTRVAR) design objects.
   *
   * @return The {@link TranslationDataCacheManager} bean.
   */
  @Bean
  public TranslationDataCacheManager translationDataCacheManager(
      TranslationSetCache translationSetCache,
      TranslationStringCache translationStringCache,
      TranslationStringVariableCache translationStringVariableCache) {
    // Spring matches the three parameters by type to the cache beans above, so the manager works
    // on the same instances that are injected anywhere else.
    return new TranslationDataCacheManager(
        translationSetCache,
        translationStringCache,
        translationStringVariableCache);
  }

  @Bean
  public FeatureToggleDefinition translationSetDesignerFeatureToggle() {
    return new FeatureToggleDefinition("ae.localization.translation-set-design-object", true);
  }

  @Bean
  public FeatureToggleDefinition translationDynamicStringFeatureToggle() {
    return new FeatureToggleDefinition("ae.localization.translation-dynamic-string", true);
  }

  @Bean
  public FeatureToggleDefinition translationStringMoveFeatureToggle() {
    return new FeatureToggleDefinition("ae.localization.translation-string-move", true);
  }

}
