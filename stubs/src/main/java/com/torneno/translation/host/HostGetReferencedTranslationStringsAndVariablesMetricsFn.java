// Stand-in for the host platform: answers which of the given strings and variables host design objects refer to.
package com.torneno.translation.host;

import com.torneno.translation.GetReferencedTranslationStringsAndVariablesMetricsFn;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HostGetReferencedTranslationStringsAndVariablesMetricsFn
    implements GetReferencedTranslationStringsAndVariablesMetricsFn {

  public HostGetReferencedTranslationStringsAndVariablesMetricsFn() {}

  @Override
  public Map<String, Set<String>> apply(Map<String, Set<String>> uuids) {
    Map<String, Set<String>> referred = new HashMap<>();
    referred.put(REFERRED_STRING_UUIDS, HostDesignObjectReferences.referencedAmong(uuids.get(STRING_UUIDS)));
    referred.put(REFERRED_VARIABLE_UUIDS, HostDesignObjectReferences.referencedAmong(uuids.get(VARIABLE_UUIDS)));
    return referred;
  }
}
