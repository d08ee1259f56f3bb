package com.torneno.translation.persistence;

import java.io.Serializable;
import java.util.Locale;

/**
 * Holds the locale that a translated text is displayed in and the value of the text.
 * MUST remain serializable because it can be stored in the cache
 */
public class TranslatedTextEvaluationData implements Serializable {
  /**
   * Both fields are final and set only in the constructor, so a cached instance cannot change
   * after creation.
   */
  private final Locale locale;
  private final String translatedText;

  public TranslatedTextEvaluationData(Locale locale, String translatedText) {
    this.locale = locale;
    this.translatedText = translatedText;
  }

  /**
   * May return null if the constructor was given null; nothing here checks.
   */
  public Locale getLocale() {
    return locale;
  }

  public String getTranslatedText() {
    return translatedText;
  }
}
