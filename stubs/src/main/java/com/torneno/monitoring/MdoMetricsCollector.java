// Stand-in for the host platform: times design-object operations in a Prometheus histogram.
package com.torneno.monitoring;

import com.torneno.common.monitoring.Stopwatch;

import io.prometheus.client.Histogram;

public class MdoMetricsCollector {
  private static final Histogram OPERATION_SECONDS = Histogram.build()
      .name("design_object_operation_duration_seconds")
      .help("Duration of design-object operations")
      .labelNames("metric", "subsystem", "operation", "success", "bulk")
      .register();

  public MdoMetricsCollector() {}

  public void recordMetric(MdoMetricName metricName, Stopwatch stopwatch, String subsystem, String operation,
      boolean success, boolean bulk) {
    OPERATION_SECONDS.labels(metricName.name(), subsystem, operation, String.valueOf(success), String.valueOf(bulk))
        .observe(stopwatch.measureNanos() / 1e9);
  }
}
