package com.torneno.translation.persistence;

/**
 * Status records of the asynchronous spreadsheet imports into translation sets.
 */
public interface TranslationAsyncImportService {

  /**
   * The import with that id, or null when there is none.
   */
  TranslationAsyncImport get(Long id);

  /**
   * Writes the record's current state, such as a new status or the dismissed flag.
   */
  void update(TranslationAsyncImport translationAsyncImport);

  /**
   * The latest import into the set, or null when the set has none.
   */
  TranslationAsyncImport findLatestValueBySetId(Long translationSetId);

  /**
   * True when the set's latest import is still running. An import that has outlived the task
   * timeout is taken to have failed and is marked as errored.
   */
  boolean isTranslationAsyncImportInProgressStatus(Long translationSetId);
}
