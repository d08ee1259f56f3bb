/*
 * Declares the contract for reading, creating and deleting translation locales by id, by Java
 * Locale or all at once, plus lookups between language tags and locale ids in both directions.
 */
package com.torneno.translation.persistence;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface TranslationLocaleService {

  TranslationLocale get(Long id);

  TranslationLocale getTranslationLocaleByJavaLocale(final Locale locale);

  List<TranslationLocale> getAll();

  List<TranslationLocale> get(Set<Long> ids);

  Map<String, Long> getLanguageTagLocaleIdMap();

  Map<Long, String> getLocaleIdLanguageTagMap();

  Long create(TranslationLocale translationLocale);

  void delete(Long id);

  void deleteAll();
}
