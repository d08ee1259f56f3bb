// Stand-in for the host platform: measures the time since it was created.
package com.torneno.common.monitoring;

public class Stopwatch {
  private final long startNanos = System.nanoTime();

  public Stopwatch() {}

  public long measureNanos() {
    return System.nanoTime() - startNanos;
  }
}
