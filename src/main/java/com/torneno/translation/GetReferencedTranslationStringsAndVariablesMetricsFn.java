/*
 * Declares a function from a map of named UUID sets to another such map; the constants give the
 * map keys that implementations and callers share.
 */
package com.torneno.translation;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Interface for implementations of getting referenced Translation Strings and Variables.
 */
public interface GetReferencedTranslationStringsAndVariablesMetricsFn extends Function<Map<String, Set<String>>, Map<String, Set<String>>> {
  /**
   * Each constant is a key into the input or result map, so the exact strings must match on both
   * sides.
   */
  String REFERRED_STRING_UUIDS = "ReferredStringUuids";
  String REFERRED_VARIABLE_UUIDS = "ReferredVariableUuids";
  String STRING_UUIDS = "STRING_UUIDS";
  String VARIABLE_UUIDS = "VARIABLE_UUIDS";
}
