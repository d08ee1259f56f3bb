/*
 * Mutable bean for one text of a string. toDictionary turns it back into a dictionary with the
 * keys the CDT readers use, and nests the locale's own dictionary.
 */
package com.torneno.type.cdt.value;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.util.FluentDictionary;

/**
 * The text of a translation string in one locale.
 */
public class TranslatedTextDto {
  private Long id;
  private String translatedText;
  private TranslationLocaleDto locale;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getTranslatedText() {
    return translatedText;
  }

  public void setTranslatedText(String translatedText) {
    this.translatedText = translatedText;
  }

  public TranslationLocaleDto getLocale() {
    return locale;
  }

  public void setLocale(TranslationLocaleDto locale) {
    this.locale = locale;
  }

  /**
   * The id is narrowed with intValue, so a value beyond int range wraps; for example, 4294967297
   * becomes 1. A null id gives an integer null, and a null locale gives a NULL-typed value instead
   * of a dictionary.
   */
  Dictionary toDictionary() {
    return new FluentDictionary()
        .put("id", Type.INTEGER.valueOf(id == null ? null : id.intValue()))
        .put("translatedText", Type.STRING.valueOf(translatedText))
        .put("locale", locale == null ? Type.NULL.nullValue() : Type.DICTIONARY.valueOf(locale.toDictionary()))
        .toDictionary();
  }
}
