// Stand-in for the host platform: where in the designer the expression editor runs (passed through only).
package com.torneno.core.expr.portable.cdt;

public class ExpressionEditorContext {
}
