/*
 * Wraps the dictionary of a translated text CDT. It reads the id, text and locale through
 * CdtFields on every call, so a missing field reads as null.
 */
package com.torneno.type.cdt;

import com.torneno.core.data.Dictionary;
import com.torneno.type.cdt.value.TranslationLocaleDto;

/**
 * Read-only view of a translated text CDT; its locale is read as a plain locale bean.
 */
public class TranslatedTextDto {
  private final Dictionary fields;

  TranslatedTextDto(Dictionary fields) {
    this.fields = fields;
  }

  public Long getId() {
    return CdtFields.getLong(fields, "id");
  }

  public String getTranslatedText() {
    return CdtFields.getString(fields, "translatedText");
  }

  public TranslationLocaleDto getLocale() {
    return toLocaleDto((Dictionary) CdtFields.get(fields, "locale"));
  }

  /**
   * A null dictionary gives null. Otherwise it builds a plain locale bean from the id and locale
   * fields. TranslationSetDto reuses this method for its locales.
   */
  static TranslationLocaleDto toLocaleDto(Dictionary localeFields) {
    if (localeFields == null) {
      return null;
    }
    TranslationLocaleDto locale = new TranslationLocaleDto();
    locale.setId(CdtFields.getLong(localeFields, "id"));
    locale.setLocale(CdtFields.getString(localeFields, "locale"));
    return locale;
  }
}
