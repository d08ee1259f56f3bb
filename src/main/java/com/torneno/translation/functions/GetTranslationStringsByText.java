/*
 * Looks up translation strings within one translation set whose text matches each given text, and
 * returns one single-entry map for each non-blank input text. eval reads the texts and the set id,
 * loads the set, and asks TranslationStringService for matches grouped by text. mapResults then
 * pairs each non-blank text with its group, and buildDictionary turns every pair in a group into a
 * one-key dictionary. A text with no group maps to a null list value.
 */
package com.torneno.translation.functions;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationSetService;
import com.torneno.translation.persistence.TranslationStringService;

import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class GetTranslationStringsByText extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "getTranslationStringsByTranslatedText");
    /**
     * The text list comes first and the set id second; both are required.
     */
    private static final String[] KEYWORDS = new String[] {"texts", "translationSetId"};

    private final transient TranslationSetService translationSetService;
    private final transient TranslationStringService translationStringService;

    public GetTranslationStringsByText(TranslationSetService translationSetService, TranslationStringService translationStringService) {
        this.translationSetService = translationSetService;
        this.translationStringService = translationStringService;
        this.setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] arguments, AppianScriptContext context) throws ScriptException {
        // Exactly two arguments must be passed.
        check(arguments, KEYWORDS.length, KEYWORDS.length);
        List<String> texts = Arrays.asList(Type.LIST_OF_STRING.cast(arguments[0], context.getSession()).getValue());
        // The set id is taken from the raw runtime value, without a type cast.
        Long setId = arguments[1].getRuntimeValue().longValue();

        try {
            // An empty text list skips the lookup and falls through to an empty list.
            if (texts.size() > 0) {
                TranslationSet translationSet = translationSetService.get(setId);
                // Matches are keyed by input text, and texts without a match have no entry.
                Map<String, List<Pair<String, String>>> map = translationStringService.getTranslationStringsByMatchingTexts(texts, translationSet);
                return Type.LIST_OF_MAP.valueOf(mapResults(texts, map));
            }


        } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
            // Lookup or permission failures are wrapped in an unchecked RuntimeException, not a
            // script exception.
            throw new RuntimeException(e);
        }

        return Dictionary.emptyList();
    }


    /**
     * Blank texts are sent to the service but dropped from the result here. For texts [hello, ""],
     * the output holds one map, keyed hello, whose value is the dictionary list built from hello's
     * group, or null when hello had none.
     */
    private ImmutableDictionary[] mapResults(List<String> texts, Map<String, List<Pair<String, String>>> map) {
        return texts.stream()
                .filter(StringUtils::isNotBlank)
                .map(text -> new SimpleEntry<>(text, map.get(text)))
                .map(this::buildDictionary)
                .map(resultMap -> ImmutableDictionary
                        .of(
                                resultMap.getKey(),
                                Type.LIST_OF_DICTIONARY
                                        .valueOf(
                                                resultMap.getValue() == null ?
                                                        null :
                                                        resultMap.getValue().toArray(Dictionary.EMPTY_LIST))))
                .toArray(ImmutableDictionary[]::new);
    }

    /**
     * Each pair becomes a dictionary with the left element as its only key and the right element
     * as that key's value, so Pair(a, b) gives {a: b}. A missing group stays null rather than
     * becoming an empty list.
     */
    private SimpleEntry<String, List<Dictionary>> buildDictionary(SimpleEntry<String, List<Pair<String, String>>> pairList) {
        if (pairList.getValue() == null) {
            return new SimpleEntry<>(pairList.getKey(), null);
        }

        List<Dictionary> listOfDictionary = pairList.getValue().stream()
                .map(pair -> new Dictionary(
                        Collections.singletonList(pair.getLeft()),
                        new String[] {pair.getRight()}))
                .collect(Collectors.toList());
        return new SimpleEntry<>(pairList.getKey(), listOfDictionary);
    }
}
