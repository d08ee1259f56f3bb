/*
 * Serves translation string data for expression evaluation by reading strings, sets and variables
 * from the evaluation cache service. Text lookup picks a locale that the string's set enables,
 * falls back to the set's default locale, and records hydration time through the metrics observer.
 * Set name and UUID lookups return null unless the security context can view the set. The current
 * user's locale comes from the script context's client locale binding when client locale is turned
 * on. Otherwise it comes from the script context or, when there is no context, from the service
 * context.
 */
package com.torneno.expr.lor;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.core.expr.monitoring.ExpressionsMonitor;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.core.sail.UiSourceBindings;
import com.torneno.expr.lor.metrics.TranslationStringLiteralObjectReferenceMetricsObserver;
import com.torneno.expr.lor.supplier.TranslationStringDataSupplier;
import com.torneno.expr.lor.supplier.TranslationStringVariableData;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.translation.persistence.TranslatedTextEvaluationData;
import com.torneno.translation.persistence.TranslationSetCacheData;
import com.torneno.translation.persistence.TranslationStringCacheData;
import com.torneno.translation.persistence.TranslationStringEvaluationCacheService;
import com.torneno.translation.persistence.TranslationStringVariableCacheData;
import com.torneno.translation.persistence.TranslationVariableEvaluationData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.LocaleUtils;

public class TranslationStringDataSupplierImpl implements TranslationStringDataSupplier {
    private final ServiceContextProvider serviceContextProvider;
    private final SecurityContextProvider securityContextProvider;
    private final TranslationStringEvaluationCacheService translationStringEvaluationCacheService;
    private final TranslationStringLiteralObjectReferenceMetricsObserver translationStringLiteralObjectReferenceMetricsObserver;
    /**
     * The single resource bundle that getText reads every key from.
     */
    private static final String BUNDLE_PREFIX = "text.java.com.torneno.core.translation.resources";
    /**
     * Client-features key whose true value lets the client locale binding override the context
     * locale.
     */
    protected static final String USE_CLIENT_LOCALE_KEY = "USE_CLIENT_LOCALE";

    public TranslationStringDataSupplierImpl( ServiceContextProvider serviceContextProvider, SecurityContextProvider securityContextProvider,
                                             TranslationStringEvaluationCacheService translationStringEvaluationCacheService, TranslationStringLiteralObjectReferenceMetricsObserver translationStringLiteralObjectReferenceMetricsObserver) {
        this.serviceContextProvider = serviceContextProvider;
        this.securityContextProvider = securityContextProvider;
        this.translationStringEvaluationCacheService = translationStringEvaluationCacheService;
        this.translationStringLiteralObjectReferenceMetricsObserver = translationStringLiteralObjectReferenceMetricsObserver;
    }

    @Override
    public String getTranslatedTextByUuidAndLocale(String stringUuid, Locale locale) {
        // Start time for the hydration metric, which is recorded only once a string has been
        // found.
        long startNanos = System.nanoTime();
        // es-MX is matched against enabled locales as plain es, and the text is picked in plain es
        // too.
        Locale finalLocale = locale.equals(SPANISH_MEXICO) ? Locale.forLanguageTag("es") : locale;

        Optional<TranslationStringCacheData> stringData = Optional.ofNullable(translationStringEvaluationCacheService.getTranslationStringCacheData(
                stringUuid));
        // An unknown string UUID skips all locale handling and the metric, and yields an empty
        // string.
        if (stringData.isPresent()) {
            TranslationStringCacheData translationStringCacheData = stringData.get();
            TranslationSetCacheData translationSetCacheData = translationStringEvaluationCacheService.getTranslationSetCacheData(
                    translationStringCacheData.getTranslationSetId());
            // The requested locale is kept only if the set enables it exactly; a request for
            // French in a set that enables English and German, with English as the default,
            // resolves to English.
            boolean isLocaleEnabled =
                    translationSetCacheData.getEnabledLocales().stream().anyMatch(finalLocale::equals);
            Locale supportedLocale = isLocaleEnabled ? finalLocale : translationSetCacheData.getDefaultLocale();
            Optional<TranslatedTextEvaluationData> supportedTranslatedText = translationStringCacheData.getTranslatedTextEvaluationData().stream()
                    .filter(translatedText -> supportedLocale.equals(translatedText.getLocale()))
                    .findFirst();
            // A missing or blank translation in the chosen locale falls back to the default
            // locale's text, so an enabled locale with no text still yields the primary value.
            if (!supportedTranslatedText.isPresent() || Strings.isBlank(supportedTranslatedText.get().getTranslatedText())) {
                supportedTranslatedText = translationStringCacheData.getTranslatedTextEvaluationData().stream()
                        .filter(translatedText -> translationSetCacheData.getDefaultLocale()
                                .equals(translatedText.getLocale()))
                        .findFirst();
            }
            // Recorded before the missing-value check, so lookups that end in the exception below
            // are still timed.
            translationStringLiteralObjectReferenceMetricsObserver.observeTranslationLorHydrationTimes(ExpressionsMonitor.elapsedInSecondsSinceNanoStart(startNanos));
            if (!supportedTranslatedText.isPresent()) {
              // Reached only when the default locale has no entry at all; a blank default-locale
              // text is returned as it is.
              throw new AppianRuntimeException(ErrorCode.TRANSLATION_STRING_MISSING_PRIMARY_LOCALE_VALUE);
            }
            return supportedTranslatedText.get().getTranslatedText();
        }
        return "";
    }

    @Override
    public Locale getCurrentUserLocale(AppianScriptContext appianScriptContext) {
        if (appianScriptContext == null) {
            // With no script context, the locale comes from the service context instead of any
            // client binding.
            return serviceContextProvider.get().getLocale();
        }
        return getLocale(appianScriptContext);
    }

    @Override
    public String getTranslationSetNameByStringUuid(String uuid) {
        TranslationStringCacheData translationStringCacheData = translationStringEvaluationCacheService.getTranslationStringCacheData(uuid);
        // Null is returned both for an unknown string and for a set the security context cannot
        // view, so callers cannot tell these cases apart.
        if(translationStringCacheData != null && translationStringEvaluationCacheService.canViewSet(
                translationStringCacheData.getTranslationSetId(), securityContextProvider)) {
            return translationStringEvaluationCacheService.getTranslationSetCacheData(translationStringCacheData.getTranslationSetId()).getName();
        }
        return null;
    }

    @Override
    public String getTranslationSetUuidByStringUuid(String uuid) {
        TranslationStringCacheData translationStringCacheData = translationStringEvaluationCacheService.getTranslationStringCacheData(uuid);
        if(translationStringCacheData != null && translationStringEvaluationCacheService.canViewSet(
                translationStringCacheData.getTranslationSetId(), securityContextProvider)) {
            // The set UUID is read from the string's own cache data, with no set lookup, after the
            // same visibility check as the name lookup.
            return translationStringCacheData.getTranslationSetUuid();
        }
        return null;

    }

    @Override
    public boolean checkIfTranslationStringExists(String uuid) {
        return translationStringEvaluationCacheService.checkIfTranslationStringExists(uuid);
    }

    @Override
    public Map<String, TranslationStringVariableData> getTranslationVariableDataByVariableUuid(Set<String> variableUuids) {
        Map<String, TranslationStringVariableData> variableDataMap = new HashMap<>();
        // Each UUID is resolved through its variable, then its owning string, then the set. Any
        // UUID that fails a step, or is absent from the string's variable list, is left out of the
        // map rather than mapped to null. An empty input set gives an empty map.
        variableUuids.forEach(
                variableUuid -> {
                    TranslationStringVariableCacheData variableCacheData =
                            translationStringEvaluationCacheService.getTranslationStringVariableCacheData(variableUuid);
                    if (variableCacheData != null) {
                        TranslationStringCacheData stringCacheData =
                                translationStringEvaluationCacheService.getTranslationStringCacheData(variableCacheData.getTranslationStringUuid());
                        if (stringCacheData != null && stringCacheData.getTranslationSetId() != null) {
                            TranslationSetCacheData setCacheData =
                                    translationStringEvaluationCacheService.getTranslationSetCacheData(stringCacheData.getTranslationSetId());
                            Optional<TranslationVariableEvaluationData> variableEvaluationData =
                                    stringCacheData.getTranslationVariableEvaluationData().stream()
                                            .filter(variableData -> variableData.getUuid().equals(variableUuid)).findFirst();
                            if (setCacheData != null && variableEvaluationData.isPresent()) {
                                variableDataMap.put(
                                        variableUuid,
                                        new TranslationStringVariableData(
                                                variableCacheData.getTranslationStringUuid(),
                                                variableEvaluationData.get().getName(),
                                                setCacheData.getName(),
                                                setCacheData.getUuid()
                                        )
                                );
                            }
                        }
                    }
                }
        );
        return variableDataMap;
    }

    @Override
    public Map<String, String> getTranslationVariableUuidAndNameMapByStringUuid(String stringUuid) {
        TranslationStringCacheData translationStringCacheData = translationStringEvaluationCacheService.getTranslationStringCacheData(stringUuid);

        if (translationStringCacheData != null) {

            // Collectors.toMap throws IllegalStateException if two variables share a UUID, and
            // NullPointerException if a name is null.
            return translationStringCacheData.getTranslationVariableEvaluationData().stream()
                    .collect(Collectors.toMap(TranslationVariableEvaluationData::getUuid,
                            TranslationVariableEvaluationData::getName));
        }
        // An unknown string gives an immutable empty map, unlike the new map built above.
        return Collections.emptyMap();
    }

    /**
     * Looks up an internationalized value through ResourceFromBundleAppianInternal.
     *
     * @param key     The value associated with the internationalized message.
     * @param locale  The locale to utilize.
     * @param replacementValues  Arguments for statements in the text that require replacements.
     */
    @Override
    public String getText(String key, Locale locale, Object... replacementValues) {
        // Every key is looked up in the BUNDLE_PREFIX bundle, with the replacement values passed
        // straight through.
        return ResourceFromBundleAppianInternal.getInternationalizedValue(BUNDLE_PREFIX, key, locale, replacementValues);
    }

    private static Locale getLocale(AppianScriptContext context) {
        String localeBinding = getEnvLocaleBindingAsString(context);
        Locale locale;
        // Locale.forLanguageTag throws NullPointerException for a null tag, so a missing binding
        // is caught here and becomes a null locale that the check below replaces.
        try {
            locale = Locale.forLanguageTag(localeBinding);
        } catch (Exception e) {
            locale = null;
        }
        // The client locale is used only when client locale is turned on and the JVM lists the
        // parsed locale as available; a binding of fr-CA yields fr_CA in that case, and the
        // context locale otherwise.
        if (!isClientLocaleSupported(context) || !LocaleUtils.isAvailableLocale(locale)) {
            // Fall back to the context's locale
            locale = context.getLocale();
        }
        return locale;
    }

    private static String getEnvLocaleBindingAsString(AppianScriptContext appianScriptContext) {
        Value<?> binding = getEnvLocaleBinding(appianScriptContext);
        Object value = binding.getValue();
        // A null binding value gives a null tag, which getLocale then falls back from.
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    private static Value<?> getEnvLocaleBinding(AppianScriptContext appianScriptContext) {
        // A typed null value is returned instead of null, so callers can call getValue without a
        // null check.
        if (appianScriptContext == null) {
            return Type.NULL.nullValue();
        }
        Value<?> binding = appianScriptContext.getAttributeOrNull(UiSourceBindings.ENV_CLIENT_LOCALE);
        if (binding == null) {
            return Type.NULL.nullValue();
        }
        return binding;
    }

    private static boolean isClientLocaleSupported(AppianScriptContext context) {
        Value useClientLocale = context.getExpressionEnvironment().getSettingsProvider().getClientFeatures(context).get(
                USE_CLIENT_LOCALE_KEY);
        // Only a non-null value that is true enables the client locale; a missing key or a null
        // value counts as false.
        return useClientLocale != null && useClientLocale.getValue() != null
                && useClientLocale.booleanValue();
    }
}
