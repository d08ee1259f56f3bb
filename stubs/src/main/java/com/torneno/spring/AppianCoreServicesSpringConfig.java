// Stand-in for the host platform: the core host beans (database, Hibernate, transactions, platform services) the module's configurations use.
package com.torneno.spring;

import com.torneno.core.cache.PortableAppianCacheFactory;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.designguidance.evaluation.DesignGuidanceEvaluator;
import com.torneno.designguidance.persistence.DesignGuidanceObjectInfoHelperService;
import com.torneno.designguidance.persistence.DesignGuidancePersistenceHelper;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.features.FeatureToggleClient;
import com.torneno.monitoring.MdoMetricsCollector;
import com.torneno.object.locking.DesignObjectLockService;
import com.torneno.object.versions.DesignObjectVersionService;
import com.torneno.rdbms.datasource.DataSourceConfig;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.record.ui.DesignObjectOpaqueUrlBuilder;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.translation.GetReferencedTranslationStringsAndVariablesMetricsFn;
import com.torneno.translation.GetUnreferencedTranslationStringsFn;
import com.torneno.translation.host.HostGetReferencedTranslationStringsAndVariablesMetricsFn;
import com.torneno.translation.host.HostGetUnreferencedTranslationStringsFn;

import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

/**
 * The database is set by the system properties {@code torneno.db.url}, {@code torneno.db.user} and
 * {@code torneno.db.password}. Hibernate maps every entity under {@code com.torneno} and updates the
 * schema to match at start.
 */
@Configuration
@Import(SecuritySpringConfig.class)
public class AppianCoreServicesSpringConfig {

  static String jdbcUrl() {
    return System.getProperty("torneno.db.url", "jdbc:postgresql://localhost:5432/torneno");
  }

  @Bean
  public DataSource dataSource() {
    return new DriverManagerDataSource(jdbcUrl(),
        System.getProperty("torneno.db.user", "torneno"),
        System.getProperty("torneno.db.password", "torneno"));
  }

  @Bean
  public DataSourceConfig dataSourceConfig() {
    return new DataSourceConfig(jdbcUrl());
  }

  @Bean
  public LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
    LocalSessionFactoryBean sessionFactory = new LocalSessionFactoryBean();
    sessionFactory.setDataSource(dataSource);
    sessionFactory.setPackagesToScan("com.torneno");
    Properties properties = new Properties();
    properties.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL10Dialect");
    properties.setProperty("hibernate.hbm2ddl.auto", "update");
    sessionFactory.setHibernateProperties(properties);
    return sessionFactory;
  }

  @Bean
  public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
    return new HibernateTransactionManager(sessionFactory);
  }

  @Bean
  public DaoContext daoContext(SessionFactory sessionFactory, SecurityContextProvider securityContextProvider) {
    return new DaoContext(sessionFactory, securityContextProvider);
  }

  @Bean
  public DesignObjectLockService designObjectLockService() {
    return new DesignObjectLockService();
  }

  @Bean
  public DesignObjectVersionService designObjectVersionService() {
    return new DesignObjectVersionService();
  }

  @Bean
  public MdoMetricsCollector mdoMetricsCollector() {
    return new MdoMetricsCollector();
  }

  @Bean
  public PortableAppianCacheFactory portableAppianCacheFactory() {
    return new PortableAppianCacheFactory();
  }

  @Bean
  public TypeService typeService() {
    return new TypeService();
  }

  @Bean
  public FeatureToggleClient featureToggleClient() {
    return new FeatureToggleClient();
  }

  @Bean
  public ServiceContextProvider serviceContextProvider() {
    return new ServiceContextProvider();
  }

  @Bean
  public SettingsProvider settingsProvider() {
    return new SettingsProvider();
  }

  @Bean
  public DesignObjectOpaqueUrlBuilder designObjectOpaqueUrlBuilder() {
    return new DesignObjectOpaqueUrlBuilder();
  }

  @Bean
  public DesignGuidanceService designGuidanceService() {
    return new DesignGuidanceService();
  }

  @Bean
  public DesignGuidanceEvaluator designGuidanceEvaluator() {
    return new DesignGuidanceEvaluator();
  }

  @Bean
  public DesignGuidanceObjectInfoHelperService designGuidanceObjectInfoHelperService() {
    return new DesignGuidanceObjectInfoHelperService();
  }

  @Bean
  public DesignGuidancePersistenceHelper designGuidancePersistenceHelper() {
    return new DesignGuidancePersistenceHelper();
  }

  @Bean
  public GetUnreferencedTranslationStringsFn getUnreferencedTranslationStringsFn() {
    return new HostGetUnreferencedTranslationStringsFn();
  }

  @Bean
  public GetReferencedTranslationStringsAndVariablesMetricsFn getReferencedTranslationStringsAndVariablesMetricsFn() {
    return new HostGetReferencedTranslationStringsAndVariablesMetricsFn();
  }
}
