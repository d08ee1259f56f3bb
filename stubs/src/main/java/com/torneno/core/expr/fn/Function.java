// Stand-in for the host platform: the base class of expression functions (keywords, arity check, evaluation).
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public abstract class Function implements Serializable {
  private static final long serialVersionUID = 1L;

  private String[] keywords = new String[0];

  /** The keyword names in positional order; a keyword argument is passed at its keyword's position. */
  protected void setKeywords(String[] keywords) {
    this.keywords = keywords;
  }

  protected void check(Value[] args, int min, int max) throws ScriptException {
    if (args.length < min || args.length > max) {
      throw new ScriptException(String.format("%s takes %s arguments, %d given", getClass().getSimpleName(),
          min == max ? String.valueOf(min) : min + " to " + max, args.length));
    }
  }

  public abstract Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException;
}
