// Stand-in for the host platform: a checked platform error carrying an error code.
package com.torneno.suiteapi.common.exceptions;

public class AppianException extends Exception {
  private final ErrorCode errorCode;

  public AppianException(ErrorCode errorCode, Object... args) {
    super(errorCode.getMessage(args));
    this.errorCode = errorCode;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
