/*
 * Reads the fields of a translation set CDT from the dictionary inside a typed value, each one on
 * demand. Locales are turned into plain beans through TranslatedTextDto.toLocaleDto.
 */
package com.torneno.type.cdt;

import com.torneno.core.data.Dictionary;
import com.torneno.core.type.Cast;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.value.TranslationLocaleDto;

import java.sql.Timestamp;
import java.util.List;

/**
 * Read-only view of a translation set CDT held in a typed value.
 */
public class TranslationSetDto {
  private final Dictionary fields;

  /**
   * The typed value has to hold a Dictionary, or this cast throws ClassCastException.
   */
  public TranslationSetDto(TypedValue typedValue, TypeService typeService) {
    this.fields = (Dictionary) typedValue.getValue();
  }

  public Long getId() {
    return CdtFields.getLong(fields, "id");
  }

  public String getName() {
    return CdtFields.getString(fields, "name");
  }

  public List<TranslationLocaleDto> getEnabledLocales() {
    return CdtFields.getList(fields, "enabledLocales", TranslatedTextDto::toLocaleDto);
  }

  public TranslationLocaleDto getDefaultLocale() {
    return TranslatedTextDto.toLocaleDto((Dictionary) CdtFields.get(fields, "defaultLocale"));
  }

  public Timestamp getCreatedAt() {
    Object createdAt = CdtFields.get(fields, "createdAt");
    // The stored value has to be a Double for this cast. A missing field gives null, not a
    // timestamp.
    return createdAt == null ? null : Cast.toJavaTimestamp((Double) createdAt);
  }

  public String getCreatedByUserName() {
    return CdtFields.getString(fields, "createdByUserName");
  }
}
