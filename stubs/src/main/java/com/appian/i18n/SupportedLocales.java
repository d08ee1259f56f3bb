// Stand-in for the host platform: the fixed list of locales the platform supports.
package com.appian.i18n;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class SupportedLocales {
  private static final Set<Locale> ALL_LOCALES = Stream.of("en-US", "en-GB", "fr-FR", "fr-CA", "de-DE", "es-ES", "es",
      "it-IT", "nl-NL", "pt-BR", "ja-JP", "zh-CN", "zh-TW", "ko-KR", "ar-SA", "ru-RU")
      .map(Locale::forLanguageTag)
      .collect(Collectors.toUnmodifiableSet());

  private SupportedLocales() {
  }

  public static Set<Locale> getAllLocales() {
    return ALL_LOCALES;
  }
}
