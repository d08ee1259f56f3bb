package com.torneno.expr.lor.metrics;

import com.torneno.translation.GetReferencedTranslationStringsAndVariablesMetricsFn;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GetReferencedTranslationStringsAndVariables {

    private final transient GetReferencedTranslationStringsAndVariablesMetricsFn getReferencedTranslationStringsAndVariablesMetricsFn;

    public GetReferencedTranslationStringsAndVariables(GetReferencedTranslationStringsAndVariablesMetricsFn getReferencedTranslationStringsAndVariablesMetricsFn) {
        this.getReferencedTranslationStringsAndVariablesMetricsFn = getReferencedTranslationStringsAndVariablesMetricsFn;
    }

    /**
     * Packs both UUID sets under the STRING_UUIDS and VARIABLE_UUIDS keys and passes them as one
     * map to the metrics function. The result is cast unchecked, so a wrong return shape fails
     * only when the caller reads the entries.
     */
    public Map<String, Set<String>> getReferencedStringsAndVariables(Set<String> stringUuids, Set<String> variableUuids) {
        Map<String, Set<String>> translationStringsAndVariables = new HashMap<>();
        translationStringsAndVariables.put("STRING_UUIDS", stringUuids);
        translationStringsAndVariables.put("VARIABLE_UUIDS", variableUuids);
        return (Map<String, Set<String>>) getReferencedTranslationStringsAndVariablesMetricsFn.apply(translationStringsAndVariables);
    }
}
