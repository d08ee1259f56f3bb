// Stand-in for the host platform: an unchecked evaluation error wrapping its cause.
package com.torneno.core.expr.exceptions;

public class AppianScriptException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public AppianScriptException(Throwable cause) {
    super(cause);
  }
}
