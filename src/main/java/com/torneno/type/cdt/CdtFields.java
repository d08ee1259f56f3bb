package com.torneno.type.cdt;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Value;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Reads the fields of a CDT instance, stored as a dictionary keyed by field name. A missing field
 * reads as null, and a missing list as an empty list.
 */
final class CdtFields {

  private CdtFields() {
  }

  /**
   * A null dictionary reads like one without the field, so absent nested CDTs need no separate
   * check.
   */
  static Object get(Dictionary fields, String name) {
    Value<?> value = fields == null ? null : fields.get(name);
    return value == null ? null : value.getValue();
  }

  static String getString(Dictionary fields, String name) {
    Object value = get(fields, name);
    return value == null ? null : value.toString();
  }

  static Long getLong(Dictionary fields, String name) {
    Object value = get(fields, name);
    // Any Number is accepted; decimals are truncated, e.g. 3.9 gives 3, and a non-number throws
    // ClassCastException.
    return value == null ? null : ((Number) value).longValue();
  }

  static <T> List<T> getList(Dictionary fields, String name, Function<Dictionary, T> element) {
    Object value = get(fields, name);
    if (value == null) {
      return Collections.emptyList();
    }
    // The value must be an Object array whose elements are dictionaries.
    return Arrays.stream((Object[]) value).map(item -> element.apply((Dictionary) item)).collect(Collectors.toList());
  }
}
