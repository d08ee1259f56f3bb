/*
 * Exposes an expression function that searches translated text for a term in the current user's
 * language. It returns one dictionary per match, holding the string's design object id, the
 * matched text, the string's uuid and its set's name. It first maps the user's locale to a
 * translation locale and resolves the sets to search. It then runs one search with a batch size of
 * 20 and looks each hit's string up again to build its row. Set names come from the evaluation
 * cache.
 */
package com.torneno.translation.functions;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.AppianScriptException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.expr.lor.supplier.TranslationStringDataSupplier;
import com.torneno.translation.persistence.TranslatedText;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationLocaleService;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationSetCacheData;
import com.torneno.translation.persistence.TranslationSetService;
import com.torneno.translation.persistence.TranslationString;
import com.torneno.translation.persistence.TranslationStringEvaluationCacheService;
import com.torneno.translation.persistence.TranslationStringService;
import com.google.common.base.Predicates;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class TranslationStringSuggestFunction extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "getTranslationStringSuggestions");
    private static final String[] KEYWORDS = new String[]{"searchTerm", "translationSetIds"};
    /**
     * Passed to the search as its batch size; how it is applied is up to the string service.
     */
    private static final int batchSize = 20;
    private final transient TranslationLocaleService translationLocaleService;
    private final transient TranslationStringService translationStringService;
    private final transient TranslationSetService translationSetService;
    private final transient TranslationStringDataSupplier translationStringDataSupplier;
    private final transient TranslationStringEvaluationCacheService translationStringEvaluationCacheService;

    public TranslationStringSuggestFunction(TranslationLocaleService translationLocaleService, TranslationStringService translationStringService,
                                            TranslationSetService translationSetService, TranslationStringDataSupplier translationStringDataSupplier,
                                            TranslationStringEvaluationCacheService translationStringEvaluationCacheService) {
        this.translationLocaleService = translationLocaleService;
        this.translationStringService = translationStringService;
        this.translationSetService = translationSetService;
        this.translationStringDataSupplier = translationStringDataSupplier;
        this.translationStringEvaluationCacheService = translationStringEvaluationCacheService;
        setKeywords(KEYWORDS);
    }

    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        check(value, KEYWORDS.length, KEYWORDS.length);
        // The user's locale is read before the arguments and later mapped to a translation locale
        // by getTranslationLocale.
        Locale locale = translationStringDataSupplier.getCurrentUserLocale(context);
        String searchTerm = Type.STRING.castStorage(value[0], context);

        Integer[] translationSetIds = Type.LIST_OF_INTEGER.cast(value[1], context).getValue();

        // With no set ids given, search all sets; sets the user may not see are skipped
        List<TranslationSet> translationSets;
        if (translationSetIds.length > 0) {
            translationSets = Arrays.stream(translationSetIds).map(id -> {
                try {
                    // A null entry in the id list is passed to get as null rather than skipped.
                    Long setId = id == null ? null : (long) id;
                    return translationSetService.get(setId);
                } catch (InsufficientPrivilegesException e) {
                    // Forbidden sets become null and are dropped by the notNull filter, so the
                    // search covers fewer sets. For ids [3, 7] where 7 is forbidden, only set 3 is
                    // searched.
                    return null;
                } catch (ObjectNotFoundException e) {
                    // An unknown id, unlike a forbidden one, fails the whole call as a script
                    // error.
                    throw new AppianScriptException(e);
                }
            }).filter(Predicates.notNull()).toList();
        } else {
            translationSets = translationSetService.getTranslationSets();
        }

        List<TranslatedText> results = translationStringService.searchTranslatedTextByInputAndLocalesAndSets(
                searchTerm,
                Arrays.asList(getTranslationLocale(locale)),
                translationSets,
                batchSize
        );

        Dictionary[] resultDictionary = results.stream().map(resultRow -> {
            // Each hit's id is a translated text id, mapped back to its owning string for that
            // string's id and uuid.
            TranslationString translationString = translationStringService.getTranslationStringByText(resultRow.getId());
            // The string id is narrowed with Math.toIntExact, so an id beyond int range throws
            // ArithmeticException instead of wrapping.
            return FluentDictionary.create()
                    .put("id", Type.TRANSLATION_STRING_DESIGN_OBJECT.valueOf(Math.toIntExact(translationString.getId())))
                    .put("translatedText", Type.STRING.valueOf(resultRow.getTranslatedText()))
                    .put("uuid", Type.STRING.valueOf(translationString.getUuid()))
                    .put("translationSetName", Type.STRING.valueOf(getTranslationSetName(resultRow.getId())))
                    .toDictionary();
        }).toArray(Dictionary[]::new);

        return Type.LIST_OF_DICTIONARY.valueOf(resultDictionary);
    }

    private TranslationLocale getTranslationLocale(Locale locale) {
        // The Spanish (Mexico) locale is swapped for the "es" tag before lookup; every other
        // locale is looked up as given.
        if (locale.equals(TranslationStringDataSupplier.SPANISH_MEXICO)) {
            locale = Locale.forLanguageTag("es");
        }

        return translationLocaleService.getTranslationLocaleByJavaLocale(locale);
    }

    private String getTranslationSetName(Long translatedTextId) {
        // Looks the string up from the translated text id a second time, here only to read its set
        // id.
        Long translationSetId = translationStringService.getTranslationStringByText(translatedTextId).getTranslationSetId();
        Optional<TranslationSetCacheData> setData = Optional.ofNullable(translationStringEvaluationCacheService.getTranslationSetCacheData(translationSetId));
        if (setData.isPresent()) {
            return setData.get().getName();
        }

        // When the cache holds no data for the set, the name falls back to an empty string instead
        // of failing.
        return "";
    }
}
