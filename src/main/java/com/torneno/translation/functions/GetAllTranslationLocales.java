/*
 * Script function with no arguments that loads every translation locale and returns a map of two
 * parallel lists, choiceLabels and choiceValues. Each label is the language name rendered in the
 * caller's locale, followed by the country in parentheses when the locale has one and then the
 * locale key in brackets. Each value is that locale's id as an integer. Both lists are sorted by
 * label, so the label and the value at the same index describe the same locale. If the service
 * throws, the error is logged and a null string is returned in place of the map.
 */
package com.torneno.translation.functions;

import com.torneno.common.i18n.LocaleDisplayUtils;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationLocaleService;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetAllTranslationLocales extends Function {
  private static final Logger LOG = LoggerFactory.getLogger(GetAllTranslationLocales.class);
  public static final Id FN_ID = new Id(Domain.SYS, "getAllTranslationLocales");
  private static final long serialVersionUID = 1L;
  private static final String CHOICE_LABELS = "choiceLabels";
  private static final String CHOICE_VALUES = "choiceValues";
  /**
   * Transient, so the service is not serialized with the function.
   */
  private final transient TranslationLocaleService translationLocaleService;

  public GetAllTranslationLocales(TranslationLocaleService translationLocaleService) {
    this.translationLocaleService = translationLocaleService;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 0, 0);
    List<TranslationLocale> translationLocales = null;
    try {
      translationLocales = translationLocaleService.getAll();
    } catch (Exception exception) {
      LOG.error("Failed to fetch the locales from the ts_locale table", exception);
      // Callers must handle this null string result, which is not a map.
      return Type.STRING.nullValue();
    }

    List<Pair<String, Long>> displayLanguages = Lists.newArrayList();

    for (TranslationLocale currentTranslationLocale : translationLocales) {
      Locale currentLocale = currentTranslationLocale.getJavaLocale();
      // Pass the user's locale explicitly; otherwise the display name is rendered in the default locale.
      String languageDisplay = currentLocale.getDisplayLanguage(context.getLocale());

      // The country part is added only when the locale has a country, so a plain language locale
      // such as en yields just English [en] for an English-speaking user.
      if (!Strings.isNullOrEmpty(currentLocale.getCountry())) {
        languageDisplay += " (" + LocaleDisplayUtils.standardizeCountry(currentLocale.getCountry(), context.getLocale()) + ")";
      }

      String localeKey = currentLocale.toString();
      languageDisplay += " [" + localeKey + "]";

      displayLanguages.add(Pair.of(languageDisplay, currentTranslationLocale.getId()));
    }

    // A supplier is used because a stream can be consumed only once. Each get() rebuilds the same
    // stable sort, so both arrays below come out in the same order.
    final Supplier<Stream<Pair<String, Long>>> sortedLocales = () -> displayLanguages.stream()
            .sorted(Comparator.comparing(Pair::getLeft));

    String[] availableLanguages = sortedLocales.get()
            .map(Pair::getLeft)
            .toArray(String[]::new);

    // Ids are narrowed from long to int so they fit the integer list type.
    Integer[] availableLanguageIds = sortedLocales.get()
            .map(e -> e.getRight().intValue())
            .toArray(Integer[]::new);

    return Type.MAP.valueOf(ImmutableDictionary.of(
            CHOICE_LABELS, Type.LIST_OF_STRING.valueOf(availableLanguages),
            CHOICE_VALUES, Type.LIST_OF_INTEGER.valueOf(availableLanguageIds)
            ));

  }
}
