// Stand-in for the host platform: the checked error an object action reports, with its error code and arguments.
package com.torneno.object.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class AppianObjectActionException extends Exception {

  private final ErrorCode errorCode;
  private final Object[] args;

  public AppianObjectActionException(ErrorCode errorCode, Throwable cause, Object... args) {
    super(String.valueOf(errorCode), cause);
    this.errorCode = errorCode;
    this.args = args;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
