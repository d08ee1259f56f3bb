// Stand-in for the host platform: the "{uuid}name" segments of a literal object reference in a documentation query.
package com.torneno.exprdesigner.documentation.segments;

import java.util.List;

public class LiteralObjectReferenceSegments {

  private final LiteralObjectReferenceSegmentsType type;
  private final List<String> segments;

  public LiteralObjectReferenceSegments(LiteralObjectReferenceSegmentsType type, List<String> segments) {
    this.type = type;
    this.segments = segments;
  }

  /** The uuid of the string segment ({set}Set.{string}Text, or a lone {string}Text), or null. */
  public String getTranslationStringUuid() {
    if (type != LiteralObjectReferenceSegmentsType.TS || segments == null || segments.isEmpty()) {
      return null;
    }
    String segment = segments.get(segments.size() == 1 ? 0 : 1);
    int open = segment.indexOf('{');
    int close = segment.indexOf('}');
    return open < 0 || close < open ? null : segment.substring(open + 1, close);
  }
}
