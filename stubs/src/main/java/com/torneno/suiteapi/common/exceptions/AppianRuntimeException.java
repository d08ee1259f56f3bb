// Stand-in for the host platform: an unchecked platform error carrying an error code.
package com.torneno.suiteapi.common.exceptions;

public class AppianRuntimeException extends RuntimeException {
  private final ErrorCode errorCode;

  public AppianRuntimeException(ErrorCode errorCode) {
    super(errorCode.getMessage());
    this.errorCode = errorCode;
  }

  public AppianRuntimeException(AppianException cause) {
    super(cause.getMessage(), cause);
    this.errorCode = cause.getErrorCode();
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
