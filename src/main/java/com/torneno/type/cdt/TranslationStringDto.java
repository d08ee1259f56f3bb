package com.torneno.type.cdt;

import com.torneno.core.data.Dictionary;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Read-only view of a translation string CDT held in a typed value. The getters carry the entity's
 * property names, so the values can be copied onto beans by name.
 */
public class TranslationStringDto {
  private final Dictionary fields;

  /**
   * The typed value must hold a single dictionary; list-typed values go through listOf.
   */
  public TranslationStringDto(TypedValue typedValue, TypeService typeService) {
    this((Dictionary) typedValue.getValue());
  }

  private TranslationStringDto(Dictionary fields) {
    this.fields = fields;
  }

  /**
   * One DTO per element of a list-typed value.
   */
  public static List<TranslationStringDto> listOf(TypedValue typedValue, TypeService typeService) {
    // Unlike the getters, a null list value here throws instead of giving an empty list.
    return Arrays.stream((Object[]) typedValue.getValue())
        .map(item -> new TranslationStringDto((Dictionary) item))
        .collect(Collectors.toList());
  }

  public Long getId() {
    return CdtFields.getLong(fields, "id");
  }

  public String getUuid() {
    return CdtFields.getString(fields, "uuid");
  }

  public String getVersionUuid() {
    return CdtFields.getString(fields, "versionUuid");
  }

  public String getDescription() {
    return CdtFields.getString(fields, "description");
  }

  public String getTranslatorNotes() {
    return CdtFields.getString(fields, "translatorNotes");
  }

  public Long getTranslationSetId() {
    return CdtFields.getLong(fields, "translationSetId");
  }

  /**
   * Returns the texts for all locales; the singular name matches the entity property.
   */
  public List<TranslatedTextDto> getTranslatedText() {
    return CdtFields.getList(fields, "translatedText", TranslatedTextDto::new);
  }

  /**
   * Each element becomes a variable view over that element's dictionary, with no copy made.
   */
  public List<TranslationStringVariableDto> getTranslationStringVariables() {
    return CdtFields.getList(fields, "translationStringVariables", TranslationStringVariableDto::new);
  }
}
