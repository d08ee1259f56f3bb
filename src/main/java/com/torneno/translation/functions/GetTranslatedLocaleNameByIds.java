/*
 * Script function that takes a list of locale ids and returns a map from each found id, as a
 * string key, to that locale's name in the caller's locale. The name is the language, plus the
 * country in parentheses when the locale has one. Null ids are dropped before the lookup, and ids
 * the service does not return are absent from the map. Service failures are rethrown as script
 * exceptions.
 */
package com.torneno.translation.functions;

import com.torneno.common.i18n.LocaleDisplayUtils;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.AppianScriptException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationLocaleService;
import com.google.common.base.Strings;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A function which returns the translated Locale Names when supplied with a list of Locales Ids.
 */
public class GetTranslatedLocaleNameByIds extends Function {

  public static final String FN_NAME = "getTranslatedLocaleNameByIds";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  private static final long serialVersionUID = 1L;
  private final transient TranslationLocaleService translationLocaleService;

  public GetTranslatedLocaleNameByIds(TranslationLocaleService translationLocaleService) {
    this.translationLocaleService = translationLocaleService;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 1, 1);
    Integer[] inputLocaleIdList = Type.LIST_OF_INTEGER.cast(value[0], context.getSession()).getValue();
    // Null entries are filtered out and duplicates collapse in the set, so [3, null, 3] becomes
    // {3}. An empty or all-null list sends an empty set to the service.
    boolean hasNonNullId = Stream.of(inputLocaleIdList).anyMatch(localeId -> localeId != null);
    Set<Long> inputSet = (hasNonNullId ? Stream.of(inputLocaleIdList).filter(localeId -> localeId != null).mapToLong(Integer::intValue).collect(HashSet::new, Set::add, Set::addAll)
            : Collections.emptySet());
    List<TranslationLocale> result;
    try {
      result = translationLocaleService.get(inputSet);
    } catch (Exception exception) {
      // Any service exception, checked or not, is wrapped, so the script sees a script exception.
      throw new AppianScriptException(exception);
    }
    // Collectors.toMap throws IllegalStateException if the service returns the same id twice,
    // because the keys would collide.
    Map<String, String> idToTranslationLocaleMap = result.stream()
            .collect(Collectors.toMap(translationLocale -> String.valueOf(translationLocale.getId()),
                    translationLocale -> getLocaleName(context.getLocale(), translationLocale)));
    return Type.MAP.valueOf(ImmutableDictionary.of(idToTranslationLocaleMap, Type.STRING::valueOf));
  }

  /**
   * Uses the same format as the labels in GetAllTranslationLocales, but without the bracketed
   * locale key.
   */
  private static String getLocaleName(Locale userLocale, TranslationLocale translationLocale) {
    Locale locale = translationLocale.getJavaLocale();
    String displayStringForLocale = locale.getDisplayLanguage(userLocale);
    if (!Strings.isNullOrEmpty(locale.getCountry())) {
      displayStringForLocale += " (" + LocaleDisplayUtils.standardizeCountry(locale.getCountry(), userLocale) + ")";
    }
    return displayStringForLocale;
  }

}
