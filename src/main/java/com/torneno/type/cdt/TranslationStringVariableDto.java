/*
 * Wraps one variable dictionary from a string CDT's variable list and reads the id, uuid and name
 * on each call; a missing field reads as null.
 */
package com.torneno.type.cdt;

import com.torneno.core.data.Dictionary;

/**
 * Read-only view of a translation string variable CDT.
 */
public class TranslationStringVariableDto {
  private final Dictionary fields;

  TranslationStringVariableDto(Dictionary fields) {
    this.fields = fields;
  }

  public Long getId() {
    return CdtFields.getLong(fields, "id");
  }

  public String getUuid() {
    return CdtFields.getString(fields, "uuid");
  }

  public String getName() {
    return CdtFields.getString(fields, "name");
  }
}
