// Stand-in for the host platform: splits literal object reference text ('domain!{uuid}name.{uuid}name...') into its parts.
package com.torneno.core.expr.portable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class PortableLiteralObjectReferenceFactory {
  private static final Pattern DOMAIN_PREFIX = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*!");

  private PortableLiteralObjectReferenceFactory() {
  }

  /** Removes a leading quote and its closing quote; text after the closing quote is kept. */
  public static String stripWrappingQuotesFromReference(String reference) {
    if (reference == null || !reference.startsWith("'")) {
      return reference;
    }
    int close = indexOfUnescaped(reference, '\'', 1);
    return close < 0 ? reference.substring(1) : reference.substring(1, close) + reference.substring(close + 1);
  }

  /**
   * The segments of a reference, with or without quotes and domain, split on unescaped dots:
   * "translation!{a}Set.{b}Hello.translationvariables.{c}name" gives
   * ["{a}Set", "{b}Hello", "translationvariables", "{c}name"]. Names keep their escapes.
   */
  public static String[] parseLiteralObjectReferenceIntoSegments(String reference, boolean ignored) {
    String text = DOMAIN_PREFIX.matcher(stripWrappingQuotesFromReference(reference.trim())).replaceFirst("");
    List<String> segments = new ArrayList<>();
    StringBuilder segment = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\\' && i + 1 < text.length()) {
        segment.append(c).append(text.charAt(++i));
      } else if (c == '.') {
        segments.add(segment.toString());
        segment.setLength(0);
      } else {
        segment.append(c);
      }
    }
    segments.add(segment.toString());
    return segments.toArray(new String[0]);
  }

  /** The uuid between the braces that start the segment, or null when the segment has none. */
  public static String getUuidFromSegment(String segment) {
    if (segment == null || !segment.startsWith("{")) {
      return null;
    }
    int close = segment.indexOf('}');
    return close < 0 ? null : segment.substring(1, close);
  }

  private static int indexOfUnescaped(String s, char wanted, int from) {
    for (int i = from; i < s.length(); i++) {
      if (s.charAt(i) == '\\') {
        i++;
      } else if (s.charAt(i) == wanted) {
        return i;
      }
    }
    return -1;
  }
}
