// Stand-in for the host platform: counts named product-metric events in memory.
package com.torneno.common.monitoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ProductMetricsAggregatedDataCollector {
  private static final Map<String, AtomicLong> COUNTS = new ConcurrentHashMap<>();

  private ProductMetricsAggregatedDataCollector() {}

  public static void recordData(String key) {
    COUNTS.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet();
  }
}
