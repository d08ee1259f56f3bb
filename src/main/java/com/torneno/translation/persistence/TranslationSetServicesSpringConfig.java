/*
 * Registers the translation DAOs and services as Spring beans, on top of the imported persistence
 * configuration. The six DAOs are bundled into one TranslationDaos bean, which the string service
 * receives. The set service takes the set DAO directly and also the string service bean, so Spring
 * creates the string service first. A last bean writes one info log line for each saved string.
 */
package com.torneno.translation.persistence;

import com.torneno.monitoring.MdoMetricsCollector;
import com.torneno.object.locking.DesignObjectLockService;
import com.torneno.object.versions.DesignObjectVersionService;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.changelog.SecurityAuditLogger;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.security.user.service.UserService;
import com.torneno.translation.cache.TranslationDataCacheManager;
import com.torneno.translation.object.TranslationStringChangeLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The translation set and string services, on top of the persistence configuration (DAOs, caches,
 * locale, history and async-import services).
 */
@Configuration
@Import(TranslationSetPersistenceSpringConfig.class)
public class TranslationSetServicesSpringConfig {

  /**
   * Used only by the change logger bean below.
   */
  private static final Logger LOG = LoggerFactory.getLogger(TranslationSetServicesSpringConfig.class);

  @Bean
  public TranslationDaos translationDaos(TranslationSetDao translationSetDao, TranslationStringDao translationStringDao,
      TranslationStringHistoryDao translationStringHistoryDao, TranslatedTextDao translatedTextDao,
      TranslationStringVariableDao translationStringVariableDao, TranslationStringVariableHistoryDao translationStringVariableHistoryDao) {
    // Gathers the six DAOs into one object so that the string service takes a single argument for
    // them.
    return new TranslationDaos(translationSetDao, translationStringDao, translationStringHistoryDao, translatedTextDao,
        translationStringVariableDao, translationStringVariableHistoryDao);
  }

  // The string service reaches the set service through a lazy field, which breaks the cycle with
  // the set service's constructor argument below.
  @Bean
  public TranslationStringService translationStringService(TranslationDaos translationDaos,
      TranslationDataCacheManager translationDataCacheManager, SecurityContextProvider securityContextProvider,
      KdbRdbmsIdBinder kdbRdbmsIdBinder, SecurityAuditLogger securityAuditLogger, DesignObjectLockService designObjectLockService,
      DesignObjectVersionService designObjectVersionService, MdoMetricsCollector mdoMetricsCollector, UserService userService) {
    // Declared with the interface as its return type, so other beans are wired against
    // TranslationStringService rather than the implementation.
    return new TranslationStringServiceImpl(translationDaos, translationDataCacheManager, securityContextProvider, kdbRdbmsIdBinder,
        securityAuditLogger, designObjectLockService, designObjectVersionService, mdoMetricsCollector, userService);
  }

  @Bean
  public TranslationSetService translationSetService(TranslationSetDao translationSetDao,
      TranslationDataCacheManager translationDataCacheManager, TranslationStringService translationStringService,
      SecurityContextProvider securityContextProvider, KdbRdbmsIdBinder kdbRdbmsIdBinder, SecurityAuditLogger securityAuditLogger,
      DesignObjectVersionService designObjectVersionService, DesignObjectLockService designObjectLockService,
      MdoMetricsCollector mdoMetricsCollector) {
    // Unlike the string service, this constructor takes the version service before the lock
    // service, so any change to the arguments must follow this constructor's own order.
    return new TranslationSetServiceImpl(translationSetDao, translationDataCacheManager, translationStringService,
        securityContextProvider, kdbRdbmsIdBinder, securityAuditLogger, designObjectVersionService, designObjectLockService,
        mdoMetricsCollector);
  }

  // Records each saved string, so changes that may affect the objects depending on it can be
  // traced in the log.
  @Bean
  public TranslationStringChangeLogger translationStringChangeLogger() {
    // Written as a lambda, which the language allows only because TranslationStringChangeLogger
    // has a single abstract method taking the saved string.
    return translationString -> {
      // A null string is skipped without logging, so a caller passing null does not fail here.
      if (translationString != null) {
        // Any of the three values may be null; for example, the set uuid is null when the string
        // has no set, and SLF4J then prints "null" in its place.
        LOG.info("Translation string {} of set {} saved as version {}", translationString.getUuid(),
            translationString.getTranslationSetUuid(), translationString.getVersionUuid());
      }
    };
  }
}
