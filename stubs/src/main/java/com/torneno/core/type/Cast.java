// Stand-in for the host platform: conversions between the engine's timestamps (days since 2000-01-01 UTC, as Double) and Java times.
package com.torneno.core.type;

import java.sql.Timestamp;

public final class Cast {
  private static final long EPOCH_2000_MILLIS = 946684800000L;
  private static final double MILLIS_PER_DAY = 86400000d;

  private Cast() {
  }

  public static Timestamp toJavaTimestamp(Double kTimestamp) {
    return kTimestamp == null ? null : new Timestamp(Math.round(kTimestamp * MILLIS_PER_DAY) + EPOCH_2000_MILLIS);
  }

  public static Double toKTimestamp(Long epochMillis) {
    return epochMillis == null ? null : (epochMillis - EPOCH_2000_MILLIS) / MILLIS_PER_DAY;
  }
}
