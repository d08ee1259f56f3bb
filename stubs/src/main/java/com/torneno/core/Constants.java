// Stand-in for the host platform: storage of the boolean values.
package com.torneno.core;

public final class Constants {
  public static final int BOOLEAN_TRUE = 1;
  public static final int BOOLEAN_FALSE = 0;

  private Constants() {
  }
}
