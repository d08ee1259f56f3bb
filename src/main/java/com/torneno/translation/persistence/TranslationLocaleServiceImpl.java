/*
 * Each lookup, create and delete delegates to the locale DAO inside a Spring transaction. Two
 * helpers build maps between locale ids and language tags from the full locale list.
 */
package com.torneno.translation.persistence;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

public class TranslationLocaleServiceImpl implements TranslationLocaleService {
  private final TranslationLocaleDao translationLocaleDao;

  public TranslationLocaleServiceImpl(TranslationLocaleDao translationLocaleDao) {
    this.translationLocaleDao = translationLocaleDao;
  }

  @Transactional(readOnly = true)
  public TranslationLocale get(Long id) {
    return translationLocaleDao.get(id);
  }

  @Override
  @Transactional(readOnly = true)
  public TranslationLocale getTranslationLocaleByJavaLocale(Locale locale) {
    return translationLocaleDao.getByJavaLocale(locale);
  }

  @Override
  @Transactional(readOnly = true)
  public List<TranslationLocale> getAll() {
    return translationLocaleDao.getAll();
  }

  @Override
  @Transactional(readOnly = true)
  public List<TranslationLocale> get(Set<Long> ids) {
    return translationLocaleDao.get(ids);
  }

  @Transactional
  public Map<Long, String> getLocaleIdLanguageTagMap() {
    // The call goes through this instance rather than the Spring proxy, so getAll's read-only
    // setting is not applied. The surrounding read-write transaction covers it instead.
    List<TranslationLocale> translationLocaleList = getAll();
    return translationLocaleList.stream()
        .collect(Collectors.toMap(TranslationLocale::getId, TranslationLocale::getLocaleLanguageTag));
  }

  /**
   * Collectors.toMap throws IllegalStateException if two locales share a language tag. It throws
   * NullPointerException on a null id, so every locale needs both values.
   */
  @Transactional
  public Map<String, Long> getLanguageTagLocaleIdMap() {
    List<TranslationLocale> translationLocaleList = getAll();
    return translationLocaleList.stream()
        .collect(Collectors.toMap(TranslationLocale::getLocaleLanguageTag, TranslationLocale::getId));
  }

  @Override
  @Transactional
  public Long create(TranslationLocale translationLocale) {
    return translationLocaleDao.create(translationLocale);
  }

  @Transactional
  public void delete(Long id) {
    translationLocaleDao.delete(id);
  }


  @Transactional
  public void deleteAll() {
    translationLocaleDao.deleteAll();
  }
}
