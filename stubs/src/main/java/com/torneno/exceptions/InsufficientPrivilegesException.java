// Stand-in for the host platform: the current user lacks the role an operation needs.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class InsufficientPrivilegesException extends AppianException {

  public InsufficientPrivilegesException(String username, Object id, ErrorCode errorCode, Object[] args) {
    super(errorCode, args);
  }
}
