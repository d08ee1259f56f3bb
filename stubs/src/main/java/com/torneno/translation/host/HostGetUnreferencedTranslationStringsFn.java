// Stand-in for the host platform: answers which translation strings no host design object refers to.
package com.torneno.translation.host;

import com.torneno.translation.GetUnreferencedTranslationStringsFn;

import java.util.HashSet;
import java.util.Set;

public class HostGetUnreferencedTranslationStringsFn implements GetUnreferencedTranslationStringsFn {

  public HostGetUnreferencedTranslationStringsFn() {}

  @Override
  public Set<String> apply(Set<String> stringUuids) {
    Set<String> unreferenced = stringUuids == null ? new HashSet<>() : new HashSet<>(stringUuids);
    unreferenced.removeAll(HostDesignObjectReferences.referencedAmong(unreferenced));
    return unreferenced;
  }
}
