/*
 * Carries one translation variable's name together with the uuid of its translation string and the
 * name and uuid of the set that owns that string; the data supplier hands these out keyed by
 * variable uuid.
 */
package com.torneno.expr.lor.supplier;

import java.io.Serializable;

/**
 * A translation variable together with the string and set it belongs to.
 */
public class TranslationStringVariableData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String translationStringUuid;
    private final String variableName;
    private final String translationSetName;
    private final String translationSetUuid;

    public TranslationStringVariableData(String translationStringUuid, String variableName, String translationSetName,
                                         String translationSetUuid) {
        this.translationStringUuid = translationStringUuid;
        this.variableName = variableName;
        this.translationSetName = translationSetName;
        this.translationSetUuid = translationSetUuid;
    }
}
