// Stand-in for the host platform: the kinds of literal object reference a documentation query can name.
package com.torneno.exprdesigner.documentation.segments;

public enum LiteralObjectReferenceSegmentsType {
  TS
}
