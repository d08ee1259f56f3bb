// Stand-in for the host platform: the uuids that host design objects refer to, kept in memory and filled by the caller.
package com.torneno.translation.host;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class HostDesignObjectReferences {
  private static final Set<String> REFERENCED_UUIDS = ConcurrentHashMap.newKeySet();

  private HostDesignObjectReferences() {}

  /** Records that some host design object refers to these string or variable uuids. */
  public static void addReferences(Collection<String> uuids) {
    REFERENCED_UUIDS.addAll(uuids);
  }

  public static void removeReferences(Collection<String> uuids) {
    REFERENCED_UUIDS.removeAll(uuids);
  }

  /** The given uuids that are referenced; never null. */
  static Set<String> referencedAmong(Collection<String> uuids) {
    if (uuids == null) {
      return new java.util.HashSet<>();
    }
    return uuids.stream().filter(REFERENCED_UUIDS::contains).collect(Collectors.toSet());
  }
}
