package com.torneno.translation.config;

import com.torneno.common.config.AbstractConfiguration;
import com.google.common.collect.ImmutableMap;

/**
 * Reads translation settings under the "conf.translation" prefix, falling back to the defaults
 * below when a key is unset.
 */
public class TranslationSetDesignObjectConfiguration extends AbstractConfiguration {
  private static final String PROP_CREATE_ALL_BATCHSIZE = "bulkCreate.batchSize";
  private static final String PROP_UPDATE_ALL_BATCHSIZE = "bulkUpdate.batchSize";
  private static final String PROP_FILE_READ_BATCHSIZE = "fileRead.batchSize";
  private static final String PROP_FILE_ASYNC_IMPORT_TASK_TIMEOUT = "asyncImport.taskTimeout";
  private static final String PROP_FILE_ASYNC_IMPORT_HEARTBEAT_DELAY = "asyncImport.heartBeatDelay";
  private static final String PROP_TRANSLATION_STRING_VARIABLE_LIMIT = "translationVariables.limit";

  /**
   * Shared default of 50 for the create, update and file read batch sizes.
   */
  private static final int DEFAULT_BATCHSIZE = 50;

  private static final String PROP_ASYNC_IMPORT_RECORD_TIMEOUT = "asyncImport.recordTimeout";
  /**
   * Per-record heartbeat allowance, so 100 imported records allow up to 40,000 ms.
   */
  private static final long DEFAULT_MAX_HEART_BEAT_DELAY_PER_RECORD_MS = 400; // 400ms delay per record
  private static final long DEFAULT_TASK_TIMEOUT = 900000; // 15 minutes in ms
  private static final long DEFAULT_HEARTBEAT_DELAY = 30000; // 30 seconds in ms
  /**
   * Default cap of 30 variables per translation string.
   */
  private static final long DEFAULT_TRANSLATION_STRING_VARIABLE_LIMIT = 30;

  public TranslationSetDesignObjectConfiguration() {
    super("conf.translation", true);
  }

  /**
   * Number of items per bulk create batch, 50 unless configured.
   */
  public Integer getCreateAllBatchSize() {
    return getInt(PROP_CREATE_ALL_BATCHSIZE, DEFAULT_BATCHSIZE);
  }

  public Integer getUpdateAllBatchSize() {
    return getInt(PROP_UPDATE_ALL_BATCHSIZE, DEFAULT_BATCHSIZE);
  }

  public Integer getFileReadBatchSize() {
    return getInt(PROP_FILE_READ_BATCHSIZE, DEFAULT_BATCHSIZE);
  }

  /**
   * Whole-task limit in milliseconds; 900000 ms is 15 minutes.
   */
  public Long getAsyncImportTaskTimeout() {
    return getLong(PROP_FILE_ASYNC_IMPORT_TASK_TIMEOUT,DEFAULT_TASK_TIMEOUT);
  }

  /**
   * Interval between heartbeats in milliseconds; 30000 ms is 30 seconds.
   */
  public Long getHeartBeatDelay() {
    return getLong(PROP_FILE_ASYNC_IMPORT_HEARTBEAT_DELAY,DEFAULT_HEARTBEAT_DELAY);
  }

  public Long getTranslationStringVariableLimit() {
    return getLong(PROP_TRANSLATION_STRING_VARIABLE_LIMIT,DEFAULT_TRANSLATION_STRING_VARIABLE_LIMIT);
  }

  /**
   * Returns the maximum elapsed time between heartbeats per imported record.
   *
   * @return the maximum elapsed time between heartbeats per record in milliseconds
   */
  public Long getAsyncImportPerRecordTimeout() {
    return getLong(PROP_ASYNC_IMPORT_RECORD_TIMEOUT, DEFAULT_MAX_HEART_BEAT_DELAY_PER_RECORD_MS);
  }

  /**
   * Looks up the configured value for the given property key.
   * @return the value as a string, or null if the key is unknown
   */
  public String getValueByKey(String key) {
    return buildMap().get(key);
  }

  /**
   * Builds an immutable map mapping translation property keys to their values
   */
  private ImmutableMap<String, String> buildMap() {
    return ImmutableMap.of(
        PROP_CREATE_ALL_BATCHSIZE,getCreateAllBatchSize().toString(),
        PROP_UPDATE_ALL_BATCHSIZE,getUpdateAllBatchSize().toString(),
        PROP_FILE_READ_BATCHSIZE,getFileReadBatchSize().toString(),
        PROP_FILE_ASYNC_IMPORT_TASK_TIMEOUT,getAsyncImportTaskTimeout().toString(),
        PROP_FILE_ASYNC_IMPORT_HEARTBEAT_DELAY,getHeartBeatDelay().toString(),
        PROP_TRANSLATION_STRING_VARIABLE_LIMIT,getTranslationStringVariableLimit().toString(),
        PROP_ASYNC_IMPORT_RECORD_TIMEOUT,getAsyncImportPerRecordTimeout().toString());
  }
}
