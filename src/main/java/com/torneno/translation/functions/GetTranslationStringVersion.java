/*
 * Provides a two-argument expression function that loads a translation string by uuid and version
 * through TranslationStringService and returns it as a TranslationStringDto value. toDto copies
 * the entity's bean properties, then builds one TranslatedTextDto for each enabled locale of the
 * string's translation set, using the stored text where one exists and an empty entry where none
 * does. Each entry is labelled by getLocaleName with a display name in the caller's locale. The
 * default locale's entry gets a localized primary marker and is placed ahead of the others, which
 * are sorted by label.
 */
package com.torneno.translation.functions;

import com.torneno.common.i18n.LocaleDisplayUtils;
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
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.translation.persistence.TranslatedText;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationString;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.type.cdt.value.TranslatedTextDto;
import com.torneno.type.cdt.value.TranslationLocaleDto;
import com.torneno.type.cdt.value.TranslationStringDto;
import com.torneno.util.BundleUtils;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;

import org.springframework.beans.BeanUtils;

public class GetTranslationStringVersion extends Function {

  private static final long serialVersionUID = 1L;

  /**
   * Together with PRIMARY_KEY, this bundle supplies the localized text that getLocaleName puts in
   * brackets after the default locale's label.
   */
  private static final String BUNDLE_NAME = "text.java.com.torneno.core.translation.resources";
  private static final String PRIMARY_KEY = "translation.literalObjectDocumentation.parameters.primary";

  /**
   * This is transient, so it is not serialized with the function; the constructor supplies it.
   */
  private final transient TranslationStringService translationStringService;
  public static final String FN_NAME = "getTranslationStringVersion";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  public GetTranslationStringVersion(TranslationStringService translationStringService) {
    this.translationStringService = translationStringService;
    // These name the two parameters in the order eval reads them: uuid at value[0], version at
    // value[1].
    this.setKeywords(new String[] { "uuid", "version" });
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext asc) throws ScriptException {

    check(value, 2, 2);
    String uuid = value[0].toString();
    // The second argument is cast to an integer under the caller's session before it is passed to
    // the lookup.
    Integer version = Type.INTEGER.cast(value[1], asc.getSession()).getValue();

    TranslationStringDto translationStringDto = null;

    try {
      TranslationString translationString = translationStringService.getTranslationStringByUuidAndVersion(uuid, version);
      translationStringDto = toDto(translationString, asc.getServiceContext());
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      // Privilege and not-found failures are wrapped in an unchecked runtime exception, so they
      // propagate out of eval.
      throw new AppianRuntimeException(e);
    }

    return translationStringDto.toValue();
  }

  public TranslationStringDto toDto(TranslationString translationString, ServiceContext sc) {

    TranslatedTextDto primaryLocaleTextDto = null;
    TranslationStringDto translationStringDto = new TranslationStringDto();
    // Only properties whose names match on both classes are copied, so the set's id is assigned
    // separately on the next line.
    BeanUtils.copyProperties(translationString, translationStringDto);
    translationStringDto.setTranslationSetId(translationString.getTranslationSet().getId());

    List<TranslatedTextDto> translatedTextDtoList = new ArrayList<>();
    TranslationSet translationSet = translationString.getTranslationSet();
    TranslationLocale defaultLocale = translationSet.getDefaultLocale();
    Locale userLocale = sc.getLocale();
    // Locales that are not enabled on the set are left out, even if the string holds text for
    // them.
    for (TranslationLocale translationLocale : translationSet.getEnabledLocales()) {

      String localeName = null;
      // Matching uses equivalentTo rather than equals, and only the first matching text is kept.
      Optional<TranslatedText> text = translationString.getTranslatedTexts().stream()
          .filter(translatedText -> translatedText.getTranslationLocale().equivalentTo(translationLocale))
          .findFirst();

      if (text.isPresent()) {
        TranslatedText translatedText = text.get();
        // The default locale's entry is held apart from the list so it can be placed first after
        // sorting.
        if (translationLocale.equivalentTo(defaultLocale)) {
          localeName = getLocaleName(translationLocale, userLocale, true);
          primaryLocaleTextDto = translatedText.toCdt();
          TranslationLocaleDto localeDto = primaryLocaleTextDto.getLocale();
          localeDto.setLocale(localeName);
          primaryLocaleTextDto.setLocale(localeDto);
        } else {
          localeName = getLocaleName(translationLocale, userLocale, false);
          TranslatedTextDto translatedTextDto = translatedText.toCdt();
          TranslationLocaleDto localeDto = translatedTextDto.getLocale();
          localeDto.setLocale(localeName);
          translatedTextDto.setLocale(localeDto);
          translatedTextDtoList.add(translatedTextDto);
        }
      } else {
        // With no stored text, a placeholder carrying only the locale label is created, so every
        // enabled locale still shows up in the result.
        if (translationLocale.equivalentTo(defaultLocale)) {
          localeName = getLocaleName(translationLocale, userLocale, true);
          primaryLocaleTextDto = new TranslatedTextDto();
          TranslationLocaleDto localeDto = new TranslationLocaleDto();
          localeDto.setLocale(localeName);
          primaryLocaleTextDto.setLocale(localeDto);
        } else {
          localeName = getLocaleName(translationLocale, userLocale, false);
          TranslatedTextDto translatedTextDto = new TranslatedTextDto();
          TranslationLocaleDto localeDto = new TranslationLocaleDto();
          localeDto.setLocale(localeName);
          translatedTextDto.setLocale(localeDto);
          translatedTextDtoList.add(translatedTextDto);
        }
      }
    }
    // Non-primary locales are sorted by display name; the primary locale always comes first
    Collections.sort(translatedTextDtoList,
        (text1, text2) -> text1.getLocale().getLocale().compareTo(text2.getLocale().getLocale()));
    // The insertion happens after sorting so that the comparator never moves the primary entry.
    translatedTextDtoList.add(0, primaryLocaleTextDto);
    translationStringDto.setTranslatedText(translatedTextDtoList);
    return translationStringDto;
  }

  /**
   * The label is the language name in the user's locale, then the standardized country in
   * parentheses when there is one, then the bracketed primary text when isPrimary is true; for
   * example, a non-primary "de" locale shown to an English user yields "German".
   */
  public String getLocaleName(TranslationLocale translationLocale, Locale userLocale, boolean isPrimary) {
    Locale locale = translationLocale.getJavaLocale();
    StringBuilder builder = new StringBuilder(locale.getDisplayLanguage(userLocale));
    // A locale with an empty country code gets no parenthesized part.
    if (!Strings.isNullOrEmpty(locale.getCountry())) {
      builder.append(" (").append(LocaleDisplayUtils.standardizeCountry(locale.getCountry(), userLocale)).append(")");
    }
    // The bundle is looked up for the user's locale on each call, so the primary marker matches
    // the language of the rest of the label.
    builder.append(isPrimary ? " [" + BundleUtils.getText(ResourceBundle.getBundle(BUNDLE_NAME, userLocale), PRIMARY_KEY) + "]" : "");
    return builder.toString();
  }

}
