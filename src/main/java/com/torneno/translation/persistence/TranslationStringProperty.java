/*
 * Maps each translation string field to its property name, database column, Java type and
 * searchability, and resolves entries back from either a property name or a column name. Only
 * DESCRIPTION and TRANSLATOR_NOTES are searchable.
 */
package com.torneno.translation.persistence;

import java.util.Arrays;
import java.util.Optional;

/**
 * Holds metadata about the fields of a TranslationString: property name, column name,
 * Java type and whether the field is searchable.
 */
public enum TranslationStringProperty {

  ID("id", Long.class),
  UUID("uuid", String.class),
  DESCRIPTION("description", "description", String.class, true),
  TRANSLATOR_NOTES("translatorNotes", "translator_notes", String.class, true),
  MODIFIER("modifier", "updated_by", Long.class, false),
  MODIFIED_AT("modifiedAt", "updated_ts", Long.class, false),
  PRIMARY_TEXT("primaryText", String.class),
  DEPENDENTS("dependents", Long.class);

  private final String propertyName;
  private final String columnName;
  private final Class<?> javaType;
  private final boolean searchable;

  /**
   * Reuses the field name as the column name and marks the field not searchable; for example, ID
   * maps to the column "id".
   */
  TranslationStringProperty(String fieldName, Class<?> javaType) {
    this(fieldName, fieldName, javaType, false);
  }

  TranslationStringProperty(String propertyName, String columnName, Class<?> javaType, boolean searchable) {
    this.propertyName = propertyName;
    this.columnName = columnName;
    this.javaType = javaType;
    this.searchable = searchable;
  }

  public String getPropertyName() {
    return propertyName;
  }

  public String getColumnName() {
    return columnName;
  }

  public Class<?> getJavaType() { return javaType; }

  public boolean isSearchable() { return searchable; }

  public static TranslationStringProperty getPropertyFromPropertyName(String propertyName) {
    // Matching is exact and case-sensitive, and the first match wins. An unknown name such as
    // "Description" throws IllegalArgumentException instead of returning empty.
    Optional<TranslationStringProperty> property = Arrays.stream(TranslationStringProperty.values()).filter(p -> p.getPropertyName().equals(propertyName)).findFirst();
    return property.orElseThrow(() -> new IllegalArgumentException("Unsupported Property for GetTranslationStringsBySetUuid"));
  }

  public static Optional<TranslationStringProperty> getPropertyFromColumnName(String columnName) {
    // Matching ignores case, so "UPDATED_TS" finds MODIFIED_AT. An unknown column yields an empty
    // Optional instead of an exception.
    return Arrays.stream(TranslationStringProperty.values()).filter(p -> p.getColumnName().equalsIgnoreCase(columnName)).findFirst();
  }
}
