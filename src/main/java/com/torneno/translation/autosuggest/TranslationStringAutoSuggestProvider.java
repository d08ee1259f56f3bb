/*
 * Supplies expression-editor autocompletion for translation-string references in the TS domain.
 * getSuggestions runs only when the translation-set toggle is on. When the text is in the TS
 * domain, it either searches translated texts in the user's locale or, for a quoted parent
 * reference, walks a ".translationvariables." path to list that string's variables. When only the
 * parent is a TS reference, it lists that string's variables directly. Suggestions are built by
 * createExpressionSuggestion with namespaces from generateNameSpace or generateVariableNameSpace,
 * and then filtered and ranked by getExpressionSuggestions and sortSuggestions.
 */
package com.torneno.translation.autosuggest;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.PortableLiteralObjectReferenceFactory;
import com.torneno.core.expr.portable.cdt.ExpressionEditorContext;
import com.torneno.core.expr.tree.LiteralObjectReference;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.expr.lor.TranslationSetFeatureToggle;
import com.torneno.expr.lor.supplier.TranslationStringDataSupplier;
import com.torneno.exprdesigner.autosuggest.AutoSuggest;
import com.torneno.exprdesigner.autosuggest.AutoSuggestDomainUtils;
import com.torneno.exprdesigner.autosuggest.AutoSuggestSource;
import com.torneno.exprdesigner.autosuggest.AutoSuggestionProvider;
import com.torneno.features.FeatureToggleClient;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.translation.persistence.TranslatedText;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationLocaleService;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationString;
import com.torneno.translation.persistence.TranslationStringEvaluationCacheService;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.translation.persistence.TranslationStringVariable;
import com.torneno.type.cdt.value.ExpressionSuggestion;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class TranslationStringAutoSuggestProvider implements AutoSuggestionProvider {
    private static final Logger LOG = Logger.getLogger(TranslationStringAutoSuggestProvider.class.getName());
    /**
     * These are shared immutable empty results, so callers must not add to a list returned on an
     * early-exit path.
     */
    private static final List<ExpressionSuggestion> EMPTY_LIST = Collections.emptyList();
    private static final List<String> EMPTY_STRING_LIST = Collections.emptyList();
    private static final String SEPARATOR = ".";
    /**
     * Supplies a new ExpressionSuggestion each time createExpressionSuggestion runs.
     */
    private final Supplier<ExpressionSuggestion> expressionSuggestionSupplier;
    private final TranslationSetFeatureToggle translationSetFeatureToggle;
    private final TranslationStringService translationStringService;
    private final TranslationLocaleService translationLocaleService;
    private final TranslationStringEvaluationCacheService translationStringEvaluationCacheService;
    private final FeatureToggleClient featureToggleClient;

    public TranslationStringAutoSuggestProvider(Supplier<ExpressionSuggestion> expressionSuggestionSupplier,
                                                TranslationSetFeatureToggle translationSetFeatureToggle,
                                                TranslationStringService translationStringService,
                                                TranslationLocaleService translationLocaleService,
                                                FeatureToggleClient featureToggleClient,
                                                TranslationStringEvaluationCacheService translationStringEvaluationCacheService) {
        this.expressionSuggestionSupplier = expressionSuggestionSupplier;
        this.translationSetFeatureToggle = translationSetFeatureToggle;
        this.translationStringService = translationStringService;
        this.translationLocaleService = translationLocaleService;
        this.featureToggleClient = featureToggleClient;
        this.translationStringEvaluationCacheService = translationStringEvaluationCacheService;
    }

    @Override
    public List<ExpressionSuggestion> getSuggestions(
            ServiceContext serviceContext, String text, TypedValue variableBindings, String parentFunction,
            AutoSuggestSource autoSuggestSource, ExpressionEditorContext expressionEditorContext,
            String keyword) {

        // With the translation-set toggle off, or with nothing typed, no service is queried.
        if (!translationSetFeatureToggle.isEnabled() || Strings.isNullOrEmpty(text)) {
            return EMPTY_LIST;
        }
        // Text in the TS domain is a string reference being typed, and its wrapping quotes are
        // removed before it is matched against the parent.
        if (AutoSuggestDomainUtils.isUsingDomain(text, Domain.TS)) {
            text = PortableLiteralObjectReferenceFactory.stripWrappingQuotesFromReference(text);
            return suggestTranslationStrings(text, parentFunction, serviceContext);
        }
        // If the text is not a TS reference but the enclosing parent is one, that string's
        // variables are offered, tagged with the Keyword type. This path also requires the
        // dynamic-string feature flag.
        if (isTranslationStringVariableEnabled() && AutoSuggestDomainUtils.isUsingDomain(parentFunction, Domain.TS)) {
            parentFunction = PortableLiteralObjectReferenceFactory.stripWrappingQuotesFromReference(parentFunction);
            return suggestTranslationVariables(text, parentFunction, serviceContext.getLocale(), AutoSuggest.SuggestType.Keyword);
        }
        return EMPTY_LIST;
    }

    @Override
    public boolean isExclusive(String text, String parentFunction, AutoSuggestSource autoSuggestSource, String keyword) {
        // Only text in the TS domain claims exclusivity. A TS parent alone does not, even though
        // getSuggestions can still answer it.
        return AutoSuggestDomainUtils.isUsingDomain(text, Domain.TS);
    }

    @Override
    public int priority() {
        return 350;
    }

    private List<ExpressionSuggestion> suggestTranslationStrings(String text, String parentFunction, ServiceContext serviceContext) {
        // A quoted parent names a concrete string. What follows it in the text is a path such as
        // ".translationvariables.x". The second substring call assumes there is a closing quote,
        // because indexOf returns -1 without one and the call then throws.
        if (parentFunction.startsWith("\'")) {
            // The parent reference is cut out from between its quotes and removed from the text,
            // leaving only the trailing path. For example, parent 'R' with text
            // R.translationvariables.na leaves .translationvariables.na.
            parentFunction = parentFunction.substring(1);
            parentFunction = parentFunction.substring(0, parentFunction.indexOf("\'"));
            text = text.replace(parentFunction, "");
            // With the flag off, or nothing after the reference, this falls through to the empty
            // result at the end.
            if (isTranslationStringVariableEnabled() && !Strings.isNullOrEmpty(text)) {
                List<ExpressionSuggestion> variables = suggestTranslationVariables(text, parentFunction, serviceContext.getLocale(),
                        null);
                if (variables.isEmpty()) {
                    return EMPTY_LIST;
                }
                List<ExpressionSuggestion> suggestions = new ArrayList<>();
                // A synthetic translationvariables segment is built that carries the variable
                // suggestions as its nested value. Its namespace is the parent reference with the
                // domain dropped.
                String type = "index_segment:" + AutoSuggest.SuggestType.TranslationVariable;
                ExpressionSuggestion expressionSuggestion = createExpressionSuggestion("translationvariables",
                        type, AutoSuggestDomainUtils.dropDomain(parentFunction), variables, EMPTY_STRING_LIST);
                StringBuilder segment = new StringBuilder(SEPARATOR);
                // A lone dot, or any text made only of dots such as "..", offers just the
                // translationvariables segment and returns at the end of this block.
                if (text.equals(segment.toString()) || Strings.isNullOrEmpty(text.replace(SEPARATOR, ""))) {
                    suggestions.add(expressionSuggestion);
                } else {
                    // The path is matched step by step. ".translationvariables" gives the segment
                    // alone, ".translationvariables." gives every variable, and
                    // ".translationvariables.na" gives the variables filtered and ranked by "na".
                    segment.append("translationvariables");
                    if (text.equals(segment.toString())) {
                        suggestions.add(expressionSuggestion);
                        return suggestions;
                    }
                    segment.append(SEPARATOR);
                    if (text.equals(segment.toString())) {
                        return variables;
                    }

                    if (text.startsWith(segment.toString())) {
                        text = text.replace(segment.toString(), "");
                        return getExpressionSuggestions(variables, text);
                    }
                    // For a partial segment such as ".tr", every dot is removed, because replace
                    // is not limited to the first one. The segment and the variables are then
                    // filtered together by "tr".
                    if (text.startsWith(SEPARATOR)) {
                        text = text.replace(SEPARATOR, "");
                    }
                    suggestions.add(expressionSuggestion);
                    suggestions.addAll(variables);
                    return getExpressionSuggestions(suggestions, text);

                }
                return suggestions;
            }
        } else {
            // An unquoted parent means the text is free search input over translated texts.
            return suggestWithoutPath(text, serviceContext.getLocale());
        }
        // Reached when the dynamic-string flag is off or nothing follows the quoted reference.
        return EMPTY_LIST;
    }

    private List<ExpressionSuggestion> suggestTranslationVariables(String text, String parentFunction, Locale locale, AutoSuggest.SuggestType suggestType) {
        // uuids[1] is the uuid that is looked up as the translation string. A four-part reference
        // yields four uuids and gets no variable suggestions here.
        String []uuids = extractUuidsFromExpression(parentFunction);
        if (null == uuids || uuids.length < 2 || uuids.length == 4) {
            return EMPTY_LIST;
        }
        try {
            // A string that is missing or that the user may not read ends up in the catch below
            // and yields an empty list.
            TranslationString translationString = translationStringService.getByUuid(uuids[1]);
            Set<TranslationStringVariable> translationStringVariables = translationString.getTranslationStringVariables();
            if (translationStringVariables == null || translationStringVariables.isEmpty()) {
                return EMPTY_LIST;
            }

            TranslationLocale userLocale = getTranslationLocale(locale);

            // pick the one that matches locale of user; without a text in it there is nothing to suggest
            TranslatedText translatedText = translationString.getTranslatedTexts()
                    .stream()
                    .filter(t -> t.getTranslationLocale().equivalentTo(userLocale))
                    .findFirst().orElse(null);
            if (translatedText == null) {
                return EMPTY_LIST;
            }

            List<ExpressionSuggestion> suggestions = translationStringVariables
                    .stream()
                    .map(var -> {
                        // The type is object_reference: plus the TranslationVariable type, with
                        // ":" and suggestType appended only when a type is given. The
                        // quoted-parent path passes null, and the parent-only path passes Keyword.
                        String type = null == suggestType ? "" : ":" + suggestType;
                        String suggestionType = "object_reference:" + AutoSuggest.SuggestType.TranslationVariable + type;
                        return createExpressionSuggestion(var.getName(), suggestionType,
                                generateVariableNameSpace(translatedText, var.getUuid(), var.getTranslationString()), EMPTY_LIST, EMPTY_STRING_LIST);
                    })
                    .collect(Collectors.toList());
            // text is the typed fragment, so the variables are filtered and ranked by it.
            return getExpressionSuggestions(suggestions, text);
        } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Error fetching translation string for autosuggest: %s", text), e);
            }
        }
        return EMPTY_LIST;
    }

    private List<ExpressionSuggestion> getExpressionSuggestions(List<ExpressionSuggestion> suggestions, String text) {
        // A fragment that starts with a dot is not used as a filter and only drives sorting.
        // Otherwise a name is kept when it contains the fragment, ignoring case; for example "am"
        // keeps "firstName".
        if (!Strings.isNullOrEmpty(text) && !text.startsWith(SEPARATOR)) {
            return suggestions
                    .stream()
                    .filter(exp -> exp.getName().toLowerCase().contains(text.toLowerCase()))
                    .sorted((exp1, exp2) -> sortSuggestions(exp1, exp2, text))
                    .collect(Collectors.toList());
        } else {
            return suggestions
                    .stream()
                    .sorted((exp1, exp2) -> sortSuggestions(exp1, exp2, text))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Searches for translated texts matching the given text.
     * @param text prefix
     * @param locale of the user (used to restrict results to the users locale)
     */
    private List<ExpressionSuggestion> suggestWithoutPath(String text, Locale locale) {
        // The domain prefix is dropped and the rest lowercased before searching, and an empty
        // remainder skips the search entirely.
        String searchText = AutoSuggestDomainUtils.dropDomain(text).toLowerCase();
        if (!Strings.isNullOrEmpty(searchText)) {
            // The search covers only the user's translation locale and returns at most 20 matches.
            List<TranslatedText> matchingTranslatedTexts = translationStringService.searchTranslatedTextByInputAndLocales(
                    searchText, Arrays.asList(getTranslationLocale(locale)), 20);
            // Each match becomes a TranslationString suggestion named by its translated text. Its
            // namespace and its variable init params each look the string up again by the text's
            // id.
            return matchingTranslatedTexts
                    .stream()
                    .map(translatedText -> createExpressionSuggestion(translatedText.getTranslatedText(),
                            AutoSuggest.SuggestType.TranslationString.toString(), generateNameSpace(translatedText),
                            EMPTY_LIST, getTranslationVariableInitParams(translatedText)))
                    .collect(Collectors.toList());
        }
        return EMPTY_LIST;
    }

    /**
     * Builds the same prefix as generateNameSpace, then appends
     * .translationvariables.{variableUuid}. For example, set s1 named Sales, string t1 with text
     * Total and variable v1 give {s1}Sales.{t1}Total.translationvariables.{v1}, when escapeName
     * leaves those names unchanged. A null string gives an empty namespace.
     */
    private String generateVariableNameSpace(TranslatedText translatedText, String variableUuid, TranslationString translationString) {
        StringBuilder nameSpace = new StringBuilder ();
        if (translationString != null) {
            TranslationSet translationSet = translationString.getTranslationSet();
            // The set part is added only when both its uuid and its name are present, and it
            // carries its own trailing separator.
            if (translationSet.getUuid() != null && translationSet.getName() != null) {
                nameSpace.append(String.format("{%s}%s", translationSet.getUuid(),
                        LiteralObjectReference.escapeName(translationSet.getName()))).append(SEPARATOR);
            }
            TranslationLocale translationLocale = translatedText.getTranslationLocale();
            if (translationLocale.getJavaLocale() != null && translatedText.getTranslatedText() != null) {
                nameSpace.append(String.format("{%s}%s", translationString.getUuid(),
                        LiteralObjectReference.escapeName(translatedText.getTranslatedText())));
            }
            // The variable suffix is appended whether or not the earlier parts contributed
            // anything.
            nameSpace.append(SEPARATOR)
                    .append("translationvariables").append(SEPARATOR).append(String.format("{%s}", variableUuid));
        }
        return nameSpace.toString();
    }

    private List<String> getTranslationVariableInitParams(TranslatedText translatedText) {
        // The variables come from the string's primary-locale entry in the evaluation cache. Each
        // entry's key is used as the variable uuid, and its value is appended right after that
        // variable's namespace.
        TranslationString translationString = translationStringService.getTranslationStringByText(translatedText.getId());
        Map<String, String> translationStringVariables = translationStringEvaluationCacheService
                .getTranslationVariableMapFromPrimaryLocale(translationString.getUuid());
        // Each init param is a single-quoted translation! reference. For example, key v1 with
        // value x gives a quote, then translation!, the namespace for v1, x, and a closing quote.
        return translationStringVariables.entrySet()
                .stream()
                .map(variable -> "\'translation!" + generateVariableNameSpace(translatedText,
                        variable.getKey(), translationString) + variable.getValue() + "\'")
                .collect(Collectors.toList());
    }

    /**
     * Generate the name space for namespace service, formatted as
     * `{translation-set-uuid}translation-set-name.{translated-string-uuid}translated-string`.
     * Parts whose values are missing are left out.
     */
    private String generateNameSpace(TranslatedText translatedText) {
        StringBuilder nameSpace = new StringBuilder ();
        // The string is found by the translated text's id, and a null result gives an empty
        // namespace.
        TranslationString translationString = translationStringService.getTranslationStringByText(translatedText.getId());
        if (translationString != null) {
            TranslationSet translationSet = translationString.getTranslationSet();
            if (translationSet.getUuid() != null && translationSet.getName() != null) {
                nameSpace.append(String.format("{%s}%s", translationSet.getUuid(),
                        LiteralObjectReference.escapeName(translationSet.getName()))).append(SEPARATOR);
            }
            TranslationLocale translationLocale = translatedText.getTranslationLocale();
            if (translationLocale.getJavaLocale() != null && translatedText.getTranslatedText() != null) {
                nameSpace.append(String.format("{%s}%s", translationString.getUuid(),
                        LiteralObjectReference.escapeName(translatedText.getTranslatedText())));
            }
        }
        return nameSpace.toString();
    }

    private boolean isTranslationStringVariableEnabled() {
        // This flag gates both variable paths in this class. It is queried on each call rather
        // than cached here.
        return featureToggleClient.isFeatureEnabled("ae.localization.translation-dynamic-string");
    }

    private String[] extractUuidsFromExpression(String expression) {

        final String[] segments = PortableLiteralObjectReferenceFactory.parseLiteralObjectReferenceIntoSegments(expression, false);
        String uuid;
        // The switch picks the segment whose uuid decides success: the second of two segments, the
        // fourth of four, and otherwise the first.
        switch(segments.length) {
            case 2:
                uuid = PortableLiteralObjectReferenceFactory.getUuidFromSegment(segments[1]);
                break;
            case 4:
                uuid = PortableLiteralObjectReferenceFactory.getUuidFromSegment(segments[3]);
                break;
            default:
                uuid = PortableLiteralObjectReferenceFactory.getUuidFromSegment(segments[0]);
        }
        // A null uuid from that segment makes the method return null. Four segments return every
        // segment's uuid. Any other count returns a pair whose index 0 is the first segment's uuid
        // when there are two segments, and "" otherwise.
        if (uuid != null && segments.length == 4) {
            return Arrays.stream(segments)
                    .map(PortableLiteralObjectReferenceFactory::getUuidFromSegment)
                    .toArray(String[]::new);
        }
        else if (uuid != null) {
            return new String[]{segments.length == 2 ? PortableLiteralObjectReferenceFactory.getUuidFromSegment(segments[0]) : "", uuid};
        }
        return null;
    }

    private TranslationLocale getTranslationLocale(Locale locale) {
        // The SPANISH_MEXICO constant is looked up as plain "es". Every other locale is passed
        // through unchanged.
        if (locale.equals(TranslationStringDataSupplier.SPANISH_MEXICO)) {
            locale = Locale.forLanguageTag("es");
        }
        return translationLocaleService.getTranslationLocaleByJavaLocale(locale);
    }

    private ExpressionSuggestion createExpressionSuggestion(String name, String type, String nameSpace, List<ExpressionSuggestion> value, List<String> variableInitParams) {
        ExpressionSuggestion expressionSuggestion = this.expressionSuggestionSupplier.get();
        expressionSuggestion.setName(name);
        expressionSuggestion.setType(type);
        // Every suggestion gets the TS domain's original name as its domain, so callers never set
        // it.
        expressionSuggestion.setDomain(Domain.TS.getOriginalDomainName());
        expressionSuggestion.setNamespace(nameSpace);
        expressionSuggestion.setValue(value);
        expressionSuggestion.setInitParams(variableInitParams);
        return expressionSuggestion;
    }

    private int sortSuggestions(ExpressionSuggestion suggestion1, ExpressionSuggestion suggestion2, String token) {
        String s1Lower = suggestion1.getName().toLowerCase();
        String s2Lower = suggestion2.getName().toLowerCase();
        // Names that start with the token rank ahead of those that don't, and names within each
        // group are ordered alphabetically, ignoring case. For token "to", the names Subtotal, Tax
        // and Total sort as Total, Subtotal, Tax. An empty token matches every name, so the sort
        // is purely alphabetical.
        final String tokenLower = Strings.isNullOrEmpty(token) ? token : token.toLowerCase();

        if ((s1Lower.startsWith(tokenLower) && s2Lower.startsWith(tokenLower))
                || (!s1Lower.startsWith(tokenLower) && !s2Lower.startsWith(tokenLower))) {
            return s1Lower.compareTo(s2Lower);
        } else if(s1Lower.startsWith(tokenLower)) {
            return -1;
        } else {
            return 1;
        }
    }
}
