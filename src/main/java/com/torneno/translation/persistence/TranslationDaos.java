/*
 * Groups six translation DAOs into one holder so callers can take them as a single argument and
 * fetch each through its getter. The constructor stores each reference as given, without null
 * checks. No method reassigns the fields afterwards.
 */
package com.torneno.translation.persistence;

public class TranslationDaos {
  private final TranslationSetDao translationSetDao;
  private final TranslationStringDao translationStringDao;
  private final TranslationStringHistoryDao translationStringHistoryDao;
  private final TranslatedTextDao translatedTextDao;
  private final TranslationStringVariableDao translationStringVariableDao;
  private final TranslationStringVariableHistoryDao translationStringVariableHistoryDao;

  /**
   * Every parameter has a distinct type, so passing the DAOs in the wrong order fails to compile
   * rather than silently mixing them up.
   */
  public TranslationDaos(TranslationSetDao translationSetDao, TranslationStringDao translationStringDao, TranslationStringHistoryDao translationStringHistoryDao,
      TranslatedTextDao translatedTextDao, TranslationStringVariableDao translationStringVariableDao, TranslationStringVariableHistoryDao translationStringVariableHistoryDao) {
    this.translationSetDao = translationSetDao;
    this.translationStringDao = translationStringDao;
    this.translationStringHistoryDao = translationStringHistoryDao;
    this.translatedTextDao = translatedTextDao;
    this.translationStringVariableDao = translationStringVariableDao;
    this.translationStringVariableHistoryDao = translationStringVariableHistoryDao;
  }

  public TranslationSetDao getTranslationSetDao() {
    return translationSetDao;
  }

  public TranslationStringDao getTranslationStringDao() {
    return translationStringDao;
  }

  public TranslationStringHistoryDao getTranslationStringHistoryDao() {
    return translationStringHistoryDao;
  }

  public TranslatedTextDao getTranslatedTextDao() {
    return translatedTextDao;
  }

  public TranslationStringVariableDao getTranslationStringVariableDao() {
    return translationStringVariableDao;
  }

/**
 * Like the other getters, this returns the stored reference itself, so all callers share the same
 * DAO instance.
 */
public TranslationStringVariableHistoryDao getTranslationStringVariableHistoryDao() { return translationStringVariableHistoryDao; }
}
