package com.torneno.expr.lor.supplier;

import com.torneno.core.expr.AppianScriptContext;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The data behind translation string and variable references: texts by locale, the owning set and
 * the variables of a string.
 */
public interface TranslationStringDataSupplier {

    /**
     * Mexican Spanish is matched against a set's enabled locales as plain Spanish.
     */
    Locale SPANISH_MEXICO = new Locale("es", "MX");

    /**
     * The text in the given locale, falling back to the set's default locale; "" for an unknown
     * string.
     */
    String getTranslatedTextByUuidAndLocale(String stringUuid, Locale locale);

    /**
     * The locale is resolved on each call from the given script context.
     */
    Locale getCurrentUserLocale(AppianScriptContext appianScriptContext);

    /**
     * Null when the string is unknown or the current user cannot view its set.
     */
    String getTranslationSetNameByStringUuid(String uuid);

    /**
     * Null when the string is unknown or the current user cannot view its set.
     */
    String getTranslationSetUuidByStringUuid(String uuid);

    boolean checkIfTranslationStringExists(String uuid);

    /**
     * Keyed by variable uuid; uuids that cannot be resolved are left out.
     */
    Map<String, TranslationStringVariableData> getTranslationVariableDataByVariableUuid(Set<String> variableUuids);

    /**
     * Variable uuid to name for every variable of the string; empty for an unknown string.
     */
    Map<String, String> getTranslationVariableUuidAndNameMapByStringUuid(String stringUuid);

    /**
     * Message text for key in locale. replacementValues is varargs, so callers may pass no values
     * at all.
     */
    String getText(String key, Locale locale, Object... replacementValues);
}
