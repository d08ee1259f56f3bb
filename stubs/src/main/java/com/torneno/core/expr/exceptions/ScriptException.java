// Stand-in for the host platform: the checked error of expression parsing and evaluation.
package com.torneno.core.expr.exceptions;

public class ScriptException extends Exception {
  private static final long serialVersionUID = 1L;

  public ScriptException(String message) {
    super(message);
  }
}
