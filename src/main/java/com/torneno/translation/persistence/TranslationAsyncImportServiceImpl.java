/*
 * Wraps the import DAO in Spring transactions and decides whether a set's latest import still
 * counts as running. The timeout check reads the record and may also write it, all in one
 * transaction, so a stale IN_PROGRESS record is saved as ERRORED before false is returned. The
 * timeout is read from the translation set design object configuration and compared with elapsed
 * milliseconds.
 */
package com.torneno.translation.persistence;

import com.torneno.translation.config.TranslationSetDesignObjectConfiguration;
import com.torneno.translation.enums.TranslationAsyncImportStatus;

import org.springframework.transaction.annotation.Transactional;

public class TranslationAsyncImportServiceImpl implements TranslationAsyncImportService {
  private final TranslationAsyncImportDao translationAsyncImportDao;
  private final TranslationSetDao translationSetDao;
  private final TranslationSetDesignObjectConfiguration translationSetDesignObjectConfiguration;

  public TranslationAsyncImportServiceImpl(TranslationAsyncImportDao translationAsyncImportDao, TranslationSetDao translationSetDao,
      TranslationSetDesignObjectConfiguration translationSetDesignObjectConfiguration) {
    this.translationAsyncImportDao = translationAsyncImportDao;
    this.translationSetDao = translationSetDao;
    this.translationSetDesignObjectConfiguration = translationSetDesignObjectConfiguration;
  }

  @Override
  @Transactional(readOnly = true)
  public TranslationAsyncImport get(Long id) {
    return translationAsyncImportDao.get(id);
  }

  @Override
  @Transactional
  public void update(TranslationAsyncImport translationAsyncImport) {
    translationAsyncImportDao.update(translationAsyncImport);
  }

  @Override
  @Transactional(readOnly = true)
  public TranslationAsyncImport findLatestValueBySetId(Long translationSetId) {
    return translationAsyncImportDao.findLatestBySetId(translationSetId);
  }

  /**
   * Read-write, unlike the lookups above, because it may persist the ERRORED status.
   */
  @Override
  @Transactional
  public boolean isTranslationAsyncImportInProgressStatus(Long translationSetId) {
    TranslationAsyncImport latestImport = translationAsyncImportDao.findLatestBySetId(translationSetId);
    if (latestImport == null || latestImport.getTranslationAsyncImportStatus() != TranslationAsyncImportStatus.IN_PROGRESS) {
      return false;
    }
    // A task that died leaves its record in progress; once the task timeout has passed since the
    // import started, the record is closed as errored so the set can be imported into again.
    long startedAt = latestImport.getAuditInfo() == null || latestImport.getAuditInfo().getCreatedTs() == null
        ? System.currentTimeMillis() : latestImport.getAuditInfo().getCreatedTs().getTime();
    // Both sides are milliseconds: an import created 3,700,000 ms ago with a timeout of 3,600,000
    // is marked ERRORED and reported as not running, while one created 1,000 ms ago stays in
    // progress. A record with no created time is measured from now, so it stays in progress.
    if (System.currentTimeMillis() - startedAt > translationSetDesignObjectConfiguration.getAsyncImportTaskTimeout()) {
      latestImport.setTranslationAsyncImportStatus(TranslationAsyncImportStatus.ERRORED);
      translationAsyncImportDao.update(latestImport);
      return false;
    }
    return true;
  }
}
