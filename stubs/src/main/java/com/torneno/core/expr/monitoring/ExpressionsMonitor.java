// Stand-in for the host platform: timing helper of the expression engine's monitoring.
package com.torneno.core.expr.monitoring;

public final class ExpressionsMonitor {
  private ExpressionsMonitor() {
  }

  public static double elapsedInSecondsSinceNanoStart(long startNanos) {
    return (System.nanoTime() - startNanos) / 1e9;
  }
}
