/*
 * Loads translation string, set and variable data from their DAOs inside read-only transactions
 * and writes each non-null result into the cache manager's matching cache, keyed by the same id or
 * uuid the caller passed. The cache service calls these methods only after a cache miss, so this
 * write is what makes later lookups hit; a null result is returned without caching. The set and
 * variable lookups also carry the primary-data-source annotation, which the string lookup does
 * not.
 */
package com.torneno.translation.persistence;

import com.torneno.security.user.service.EnsureCurrentUserIsInPrimaryDataSourceAspect;
import com.torneno.translation.cache.TranslationDataCacheManager;

import org.springframework.transaction.annotation.Transactional;

public class TranslationStringEvaluationRdbmsServiceImpl implements TranslationStringEvaluationRdbmsService {
  private final TranslationStringDao translationStringDao;
  private final TranslationSetDao translationSetDao;
  /**
   * Same manager the cache service reads from, so puts here are visible to it.
   */
  private final TranslationDataCacheManager translationDataCacheManager;
  private final TranslationStringVariableDao translationStringVariableDao;

  public TranslationStringEvaluationRdbmsServiceImpl(TranslationSetDao translationSetDao,
      TranslationStringDao translationStringDao, TranslationStringVariableDao translationStringVariableDao,
      TranslationDataCacheManager translationDataCacheManager) {
    this.translationSetDao = translationSetDao;
    this.translationStringDao = translationStringDao;
    this.translationStringVariableDao = translationStringVariableDao;
    this.translationDataCacheManager = translationDataCacheManager;
  }

  @Transactional(readOnly = true)
  @Override
  public TranslationStringCacheData getTranslationStringCacheData(String translationStringUuid) {
    TranslationStringCacheData translationStringCacheData = this.translationStringDao
        .getTranslationStringCacheData(translationStringUuid);
    // Skipping null keeps absent uuids out of the cache, so each later request for one queries the
    // DAO again.
    if (translationStringCacheData != null) {
      translationDataCacheManager.getStringDataCache().put(translationStringUuid, translationStringCacheData);
    }
    return translationStringCacheData;
  }

  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  @Transactional(readOnly = true)
  @Override
  public TranslationSetCacheData getTranslationSetCacheData(Long translationSetId) {
    TranslationSetCacheData translationSetCacheData = this.translationSetDao.getTranslationSetCacheData(translationSetId);
    if (translationSetCacheData != null) {
      // Cached under the Long set id, the same key the cache service reads with.
      translationDataCacheManager.getSetDataCache().put(translationSetId, translationSetCacheData);
    }
    return translationSetCacheData;
  }

  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  @Transactional(readOnly = true)
  @Override
  public TranslationStringVariableCacheData getTranslationStringVariableCacheData(String translationVariableUuid) {
    // The result is cached under the variable uuid.
    TranslationStringVariableCacheData translationStringVariableCacheData = this.translationStringVariableDao.getTranslationStringVariableCacheData(
      translationVariableUuid);
    if (translationStringVariableCacheData != null) {
      translationDataCacheManager.getVariableDataCache().put(translationVariableUuid, translationStringVariableCacheData);
    }
    return translationStringVariableCacheData;
  }
}
