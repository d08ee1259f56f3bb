// Stand-in for the host platform: the base of expression nodes that refer to a design object by uuid and display name.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Tree;

/**
 * A reference is written "domain!{uuid}name" with further ".{uuid}name" or ".name" segments, for
 * example 'translation!{setUuid}Set.{stringUuid}Hello'. Names are escaped with escapeName.
 */
public abstract class LiteralObjectReference extends Tree {
  private static final long serialVersionUID = 1L;
  private static final String SPECIAL_CHARACTERS = "\\.'{}";

  protected LiteralObjectReference() {
  }

  /** Puts a backslash before each backslash, dot, quote and brace of a name. */
  public static String escapeName(String name) {
    StringBuilder escaped = new StringBuilder(name.length());
    for (char c : name.toCharArray()) {
      if (SPECIAL_CHARACTERS.indexOf(c) >= 0) {
        escaped.append('\\');
      }
      escaped.append(c);
    }
    return escaped.toString();
  }
}
