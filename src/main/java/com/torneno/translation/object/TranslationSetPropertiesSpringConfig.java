/*
 * Registers the three transformers that turn translation set, string and variable entities into
 * property dictionaries. All three share the opaque URL builder and the settings provider, and
 * only the string transformer also needs the translation string service.
 */
package com.torneno.translation.object;

import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.record.ui.DesignObjectOpaqueUrlBuilder;
import com.torneno.translation.persistence.TranslationStringService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TranslationSetPropertiesSpringConfig {

  /**
   * This transformer passes the settings provider both to its edit link builder and to its
   * superclass.
   */
  @Bean
  public TranslationSetPropertiesToDictionaryTransformer translationSetPropertiesToDictionaryTransformer(
      DesignObjectOpaqueUrlBuilder designObjectOpaqueUrlBuilder,
      SettingsProvider settingsProvider) {
    return new TranslationSetPropertiesToDictionaryTransformer(designObjectOpaqueUrlBuilder, settingsProvider);
  }

  @Bean
  public TranslationStringPropertiesToDictionaryTransformer translationStringPropertiesToDictionaryTransformer(
      TranslationStringService translationStringService,
      DesignObjectOpaqueUrlBuilder designObjectOpaqueUrlBuilder,
      SettingsProvider settingsProvider) {
    // Arguments go in the order service, URL builder, settings provider. The other two
    // constructors take no service.
    return new TranslationStringPropertiesToDictionaryTransformer(
        translationStringService,
        designObjectOpaqueUrlBuilder,
        settingsProvider);
  }
  
  @Bean
  public TranslationVariablePropertiesToDictionaryTransformer translationVariablePropertiesToDictionaryTransformer(
      DesignObjectOpaqueUrlBuilder designObjectOpaqueUrlBuilder,
      SettingsProvider settingsProvider) {
    return new TranslationVariablePropertiesToDictionaryTransformer(designObjectOpaqueUrlBuilder, settingsProvider);
  }
}
