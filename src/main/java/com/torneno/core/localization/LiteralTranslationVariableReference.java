package com.torneno.core.localization;

import com.torneno.core.expr.tree.LiteralObjectReference;

/**
 * A reference to a variable of a translation string, such as
 * 'translation!{setUuid}Set.{stringUuid}Hello.translationvariables.{variableUuid}name'. It names a
 * keyword of a dynamic translation call.
 */
public class LiteralTranslationVariableReference extends LiteralObjectReference {
    private static final long serialVersionUID = 1L;

    private final String referenceText;
    /**
     * The keyword check compares this against the variable uuids of the called string.
     */
    private final String uuid;

    /**
     * @param referenceText the reference as written
     * @param uuid the variable's uuid
     */
    public LiteralTranslationVariableReference(String referenceText, String uuid) {
        this.referenceText = referenceText;
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        // Returns the text exactly as given, which is null if null was passed in.
        return referenceText;
    }
}
