package com.torneno.translation.persistence;

import java.util.Collection;
import java.util.List;

/**
 * SQL Server: value lists go in as one JSON array parameter, because a statement takes at most
 * 2100 parameters; '[' is special in LIKE; NULL already sorts first in ascending order.
 */
public class TranslationStringDaoQuerySqlConverterSqlServer extends TranslationStringDaoQuerySqlConverter {

  @Override
  protected String getInCondition(String column, Collection<?> values, List<Object> params) {
    StringBuilder json = new StringBuilder("[");
    for (Object value : values) {
      // The buffer holds just "[" until the first value is written, so commas go between values
      // only.
      json.append(json.length() > 1 ? "," : "");
      if (value instanceof Number) {
        // Numbers go in unquoted, as JSON numbers.
        json.append(value);
        continue;
      }
      json.append('"');
      for (char c : value.toString().toCharArray()) {
        if (c == '"' || c == '\\') {
          json.append('\\').append(c);
        } else if (c < 0x20) {
          json.append(String.format("\\u%04x", (int) c));
        } else {
          json.append(c);
        }
      }
      json.append('"');
    }
    params.add(json.append(']').toString());
    return column + " IN (SELECT value FROM OPENJSON(?))";
  }

  @Override
  protected String getLikeSpecialCharacters() {
    return super.getLikeSpecialCharacters() + "[";
  }

  @Override
  protected String getNullsFirstOrderKey(String key, boolean ascending) {
    return key + (ascending ? " ASC" : " DESC");
  }
}
