/*
 * Lists the states of an asynchronous translation import and ties each state to a fixed byte code,
 * so the state can be stored as a number and read back.
 */
package com.torneno.translation.enums;

public enum TranslationAsyncImportStatus {

  IN_PROGRESS(             (byte) 0),
  ERRORED(                 (byte) 1),
  FINISHED(                (byte) 2);

  private final byte index;

  private TranslationAsyncImportStatus(byte index) {
    this.index = index;
  }
  public byte getIndex() { return index; }

  /**
   * Overloads the generated valueOf(String). It scans values() for a matching code, so 2 gives
   * FINISHED and 3 throws IllegalArgumentException.
   */
  public static TranslationAsyncImportStatus valueOf(byte index) {
    for (TranslationAsyncImportStatus status : TranslationAsyncImportStatus.values()) {
      if (status.getIndex() == index) {
        return status;
      }
    }
    throw new IllegalArgumentException("unknown status code [" + index + "]");
  }

  public static boolean isInProgressStatus(byte status) { return IN_PROGRESS.index == status; }
}
