/*
 * Mutable bean for a translation set, filled through setters and turned into a platform value by
 * toValue. toValue nests each enabled locale as a dictionary in a list, turns the creation date
 * into a platform timestamp, and narrows the id to int.
 */
package com.torneno.type.cdt.value;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.Cast;
import com.torneno.core.util.FluentDictionary;

import java.util.Date;
import java.util.List;

/**
 * A translation set as a plain bean: its locales, and who created it and when.
 */
public class TranslationSetDto {
  /**
   * There are no getters, so toValue is the only code that reads these fields.
   */
  private Long id;
  private String uuid;
  private String name;
  private String description;
  private List<TranslationLocaleDto> enabledLocales;
  private TranslationLocaleDto defaultLocale;
  private Date createdAt;
  private String createdByUserName;

  public void setId(Long id) {
    this.id = id;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEnabledLocales(List<TranslationLocaleDto> enabledLocales) {
    this.enabledLocales = enabledLocales;
  }

  public void setDefaultLocale(TranslationLocaleDto defaultLocale) {
    this.defaultLocale = defaultLocale;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  public void setCreatedByUserName(String createdByUserName) {
    this.createdByUserName = createdByUserName;
  }

  /**
   * A dictionary keyed by the property names; the creation time is a timestamp value.
   */
  public Value toValue() {
    // A null list gives an empty array, so the enabledLocales key always holds a list. A null
    // element in the list throws NullPointerException through the method reference.
    Dictionary[] locales = enabledLocales == null ? new Dictionary[0]
        : enabledLocales.stream().map(TranslationLocaleDto::toDictionary).toArray(Dictionary[]::new);
    // The id is narrowed with intValue and wraps beyond int range. A null default locale gives a
    // NULL-typed value, while a null createdAt gives a timestamp-typed null, so only createdAt
    // keeps its type when empty. The date is passed on as milliseconds from getTime.
    return new FluentDictionary()
        .put("id", Type.INTEGER.valueOf(id == null ? null : id.intValue()))
        .put("uuid", Type.STRING.valueOf(uuid))
        .put("name", Type.STRING.valueOf(name))
        .put("description", Type.STRING.valueOf(description))
        .put("enabledLocales", Type.LIST_OF_DICTIONARY.valueOf(locales))
        .put("defaultLocale", defaultLocale == null ? Type.NULL.nullValue() : Type.DICTIONARY.valueOf(defaultLocale.toDictionary()))
        .put("createdAt", createdAt == null ? Type.TIMESTAMP.nullValue() : Type.TIMESTAMP.valueOf(Cast.toKTimestamp(createdAt.getTime())))
        .put("createdByUserName", Type.STRING.valueOf(createdByUserName))
        .toValue();
  }
}
