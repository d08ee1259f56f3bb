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
     * map to the metrics function. The result is not checked, so a wrong return shape fails
     * only when the caller reads the entries.
     */
    public Map<String, Set<String>> getReferencedStringsAndVariables(Set<String> stringUuids, Set<String> variableUuids) {
        Map<String, Set<String>> translationStringsAndVariables = new HashMap<>();
        translationStringsAndVariables.put(GetReferencedTranslationStringsAndVariablesMetricsFn.STRING_UUIDS, stringUuids);
        translationStringsAndVariables.put(GetReferencedTranslationStringsAndVariablesMetricsFn.VARIABLE_UUIDS, variableUuids);
        return getReferencedTranslationStringsAndVariablesMetricsFn.apply(translationStringsAndVariables);
    }
}
