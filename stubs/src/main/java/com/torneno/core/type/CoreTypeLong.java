// Stand-in for the host platform: ids of the design-object types.
package com.torneno.core.type;

public final class CoreTypeLong {
  public static final Long TRANSLATION_SET_DESIGN_OBJECT = 501L;
  public static final Long TRANSLATION_STRING_DESIGN_OBJECT = 502L;
  public static final Long LIST_OF_TRANSLATION_STRING_DESIGN_OBJECT = 602L;

  private CoreTypeLong() {
  }
}
