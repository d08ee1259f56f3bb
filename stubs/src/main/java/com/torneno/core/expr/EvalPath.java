// Stand-in for the host platform: the position of an evaluation in the expression tree (opaque here).
package com.torneno.core.expr;

import java.io.Serializable;

public class EvalPath implements Serializable {
  private static final long serialVersionUID = 1L;
}
