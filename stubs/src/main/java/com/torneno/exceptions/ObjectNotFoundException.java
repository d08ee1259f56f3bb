// Stand-in for the host platform: the requested object does not exist.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class ObjectNotFoundException extends AppianException {

  public ObjectNotFoundException(Object id, ErrorCode errorCode, Object[] args) {
    super(errorCode, args);
  }
}
