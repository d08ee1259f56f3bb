package com.torneno.type.cdt.value;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.util.FluentDictionary;

/**
 * A locale of a translation set. {@code locale} holds the language tag, or a display label where a
 * function shows it to the user.
 */
public class TranslationLocaleDto {
  private Long id;
  private String locale;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getLocale() {
    return locale;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  /**
   * Same keys the read side reads; an id above Integer.MAX_VALUE wraps to a negative int.
   */
  Dictionary toDictionary() {
    return new FluentDictionary()
        .put("id", Type.INTEGER.valueOf(id == null ? null : id.intValue()))
        .put("locale", Type.STRING.valueOf(locale))
        .toDictionary();
  }
}
