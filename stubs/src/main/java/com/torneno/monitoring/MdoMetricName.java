// Stand-in for the host platform: the kinds of design-object operation that are timed.
package com.torneno.monitoring;

public enum MdoMetricName {
  READ,
  CREATE,
  UPDATE,
  DELETE
}
