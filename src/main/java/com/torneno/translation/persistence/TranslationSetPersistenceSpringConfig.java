/*
 * Wires the translation persistence services as Spring beans and imports the cache and DAO
 * configurations whose beans are injected here. Transaction management and AspectJ auto-proxying
 * are enabled so the services' @Transactional methods run inside transactions. Each factory method
 * receives its dependencies as beans resolved by parameter type.
 */
package com.torneno.translation.persistence;

import com.torneno.translation.cache.TranslationCacheSpringConfig;
import com.torneno.translation.cache.TranslationDataCacheManager;
import com.torneno.translation.config.TranslationSetDesignObjectConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
@EnableAspectJAutoProxy
@Import({ TranslationCacheSpringConfig.class, TranslationDaoSpringConfig.class })
public class TranslationSetPersistenceSpringConfig {

  // The cached evaluation service is built from the RDBMS evaluation service bean defined below,
  // together with the cache manager.
  @Bean
  public TranslationStringEvaluationCacheService translationStringEvaluationCacheService(TranslationDataCacheManager translationDataCacheManager,
      TranslationStringEvaluationRdbmsService translationStringEvaluationServiceRdbms) {
    return new TranslationStringEvaluationCacheServiceImpl(translationDataCacheManager, translationStringEvaluationServiceRdbms);
  }

  // This RDBMS service also receives the TranslationDataCacheManager bean, so both evaluation
  // beans are handed that cache manager.
  @Bean
  public TranslationStringEvaluationRdbmsService translationStringEvaluationRdbmsService(TranslationSetDao translationSetDao, TranslationStringDao translationStringDao,
      TranslationStringVariableDao translationStringVariableDao, TranslationDataCacheManager translationDataCacheManager) {
    return new TranslationStringEvaluationRdbmsServiceImpl(translationSetDao, translationStringDao,
        translationStringVariableDao, translationDataCacheManager);
  }

  // Spring resolves each DAO parameter by type, so exactly one bean of each DAO type must be
  // available.
  @Bean
  public TranslationLocaleService translationLocaleService(TranslationLocaleDao translationLocaleDao) {
    return new TranslationLocaleServiceImpl(translationLocaleDao);
  }

  @Bean
  public TranslationStringHistoryService translationStringHistoryService(TranslationStringHistoryDao translationStringHistoryDao) {
    return new TranslationStringHistoryServiceImpl(translationStringHistoryDao);
  }

  // The import service takes the set DAO as well as its own DAO, plus the design-object
  // configuration bean.
  @Bean
  public TranslationAsyncImportService translationAsyncImportService(TranslationAsyncImportDao translationAsyncImportDao, TranslationSetDao translationSetDao,
      TranslationSetDesignObjectConfiguration translationSetDesignObjectConfiguration) {
    return new TranslationAsyncImportServiceImpl(translationAsyncImportDao, translationSetDao, translationSetDesignObjectConfiguration);
  }
}
