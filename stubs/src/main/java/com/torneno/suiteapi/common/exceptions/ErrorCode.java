// Stand-in for the host platform: the error codes the translation module raises, with their English messages.
package com.torneno.suiteapi.common.exceptions;

import java.util.Locale;

public enum ErrorCode {
  TRANSLATION_SET_NOT_FOUND_INSUFFICIENT_PRIVILEGES(
      "The translation set or string [{0}] does not exist, or you do not have sufficient privileges to access it."),
  TRANSLATION_STRING_NOT_FOUND_INSUFFICIENT_PRIVILEGES(
      "The translation string [{0}] does not exist, or you do not have sufficient privileges to access it."),
  TRANSLATION_STRING_MISSING_PRIMARY_LOCALE_VALUE(
      "The translation string has no text in the primary locale of its translation set."),
  PRIMARY_TRANSLATED_TEXT_NOT_EMPTY_OR_CONTAINS_WHITESPACES(
      "The text in the primary locale must not be empty or consist only of whitespace."),
  TRANSLATION_UNABLE_TO_MOVE_FAILURE("The translation strings could not be moved to the selected translation set."),
  INVALID_TRANSLATION_STRING_VERSION_NUM("Version {0} of the translation string does not exist."),
  TRANSLATION_STRING_IMPORT_MISSING_HEADERS("The file has no column headers in its first row."),
  TRANSLATION_STRING_IMPORT_MISMATCH_UUID(
      "The file contains a UUID that does not belong to a translation string in this translation set."),
  TRANSLATION_STRING_IMPORT_STRING_LIMIT("A translation set cannot hold more than 5,000 translation strings."),
  TRANSLATION_STRING_IMPORT_FILE_EMPTY("The file contains no translation strings."),
  TRANSLATION_STRING_IMPORT_CHARACTER_LIMIT("Translated text cannot be longer than 1,000 characters."),
  TRANSLATION_STRING_IMPORT_DESCRIPTION_NOTES_CHARACTER_LIMIT(
      "Descriptions and translator notes cannot be longer than 1,000 characters.");

  private final String pattern;

  ErrorCode(String pattern) {
    this.pattern = pattern;
  }

  public String getMessage(LocaleFormatter formatter, Object... args) {
    return formatter.format(pattern, args);
  }

  String getMessage(Object... args) {
    return getMessage(new LocaleFormatter(Locale.US), args);
  }
}
