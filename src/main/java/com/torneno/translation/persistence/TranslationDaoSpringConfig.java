/*
 * Declares the translation DAOs and the design-object configuration as Spring beans. Spring passes
 * beans into other bean methods as parameters. As a result, the string DAO receives the same set,
 * locale and variable DAO instances that are exposed on their own. Likewise, a single
 * configuration instance is shared by the string and history DAOs.
 */
package com.torneno.translation.persistence;

import com.torneno.rdbms.datasource.DataSourceConfig;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.translation.config.TranslationSetDesignObjectConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The translation DAOs. Beans are declared with their interface types, because transactional DAOs
 * are wrapped in interface proxies.
 */
@Configuration
public class TranslationDaoSpringConfig {

  @Bean
  public TranslationSetDesignObjectConfiguration translationSetDesignObjectConfiguration() {
    return new TranslationSetDesignObjectConfiguration();
  }

  /**
   * The set DAO is the only DAO here that also takes the id binder.
   */
  @Bean
  public TranslationSetDao translationSetDao(DaoContext daoContext, KdbRdbmsIdBinder kdbRdbmsIdBinder) {
    return new TranslationSetDaoHbImpl(daoContext, kdbRdbmsIdBinder);
  }

  @Bean
  public TranslationLocaleDao translationLocaleDao(DaoContext daoContext) {
    return new TranslationLocaleDaoHbImpl(daoContext);
  }

  /**
   * Depends on four other beans from this class plus the data source configuration; Spring creates
   * those first, so the order of the bean methods in this class does not matter.
   */
  @Bean
  public TranslationStringDao translationStringDao(DaoContext daoContext, TranslationSetDao translationSetDao,
      TranslationLocaleDao translationLocaleDao, DataSourceConfig dataSourceConfig,
      TranslationSetDesignObjectConfiguration translationSetDesignObjectConfiguration,
      TranslationStringVariableDao translationStringVariableDao) {
    return new TranslationStringDaoHbImpl(daoContext, translationSetDao, translationLocaleDao, dataSourceConfig,
        translationSetDesignObjectConfiguration, translationStringVariableDao);
  }

  @Bean
  public TranslationStringHistoryDao translationStringHistoryDao(DaoContext daoContext,
      TranslationSetDesignObjectConfiguration translationSetDesignObjectConfiguration) {
    return new TranslationStringHistoryDaoHbImpl(daoContext, translationSetDesignObjectConfiguration);
  }

  @Bean
  public TranslatedTextDao translatedTextDao(DaoContext daoContext) {
    return new TranslatedTextDaoHbImpl(daoContext);
  }

  @Bean
  public TranslationStringVariableDao translationStringVariableDao(DaoContext daoContext) {
    return new TranslationStringVariableDaoHbImpl(daoContext);
  }

  @Bean
  public TranslationStringVariableHistoryDao translationStringVariableHistoryDao(DaoContext daoContext) {
    return new TranslationStringVariableHistoryDaoHbImpl(daoContext);
  }

  /**
   * This is the DAO that TranslationAsyncImportServiceImpl takes first in its constructor.
   */
  @Bean
  public TranslationAsyncImportDao translationAsyncImportDao(DaoContext daoContext) {
    return new TranslationAsyncImportDaoHbImpl(daoContext);
  }
}
