// Stand-in for the host platform: a typed value of the expression engine (a Type and its Java storage).
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class Value<T> implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Type<T> type;
  private final T value;

  Value(Type<T> type, T value) {
    this.type = type;
    this.value = value;
  }

  public Type<T> getType() {
    return type;
  }

  public T getValue() {
    return value;
  }

  public static boolean isNull(Value value) {
    return value == null || value.getRuntimeValue().value == null;
  }

  /** The value inside a variant (any-type) value; the value itself otherwise. */
  public Value getRuntimeValue() {
    return value instanceof Variant ? ((Variant) value).getValue().getRuntimeValue() : this;
  }

  public long longValue() {
    Object o = getRuntimeValue().value;
    return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(getRuntimeValue().toString().trim());
  }

  public boolean booleanValue() {
    Object o = getRuntimeValue().value;
    if (o instanceof Number) {
      return ((Number) o).intValue() != 0;
    }
    return o instanceof Boolean ? (Boolean) o : Boolean.parseBoolean(getRuntimeValue().toString().trim());
  }

  /**
   * Converts a Java object to a value: strings, whole numbers (as Integer), booleans, maps (string
   * keys), collections and arrays (lists), dictionaries, records and variants.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static Value valueOf(AppianScriptContext session, Object o) {
    if (o == null) {
      return Type.NULL.nullValue();
    }
    if (o instanceof Value) {
      return (Value) o;
    }
    if (o instanceof Variant) {
      return ((Variant) o).getValue();
    }
    if (o instanceof String) {
      return Type.STRING.valueOf((String) o);
    }
    if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
      return Type.INTEGER.valueOf(((Number) o).intValue());
    }
    if (o instanceof Double || o instanceof Float) {
      return Type.TIMESTAMP.valueOf(((Number) o).doubleValue());
    }
    if (o instanceof Boolean) {
      return Type.getBooleanValue((Boolean) o);
    }
    if (o instanceof ImmutableDictionary) {
      return Type.MAP.valueOf((ImmutableDictionary) o);
    }
    if (o instanceof Dictionary) {
      return Type.DICTIONARY.valueOf((Dictionary) o);
    }
    if (o instanceof Record) {
      return ((Type) ((Record) o).getType()).valueOf(o);
    }
    if (o instanceof Map) {
      Map<String, Value> entries = new LinkedHashMap<>();
      ((Map<?, ?>) o).forEach((k, v) -> entries.put(String.valueOf(k), valueOf(session, v)));
      return Type.MAP.valueOf(ImmutableDictionary.of(entries, v -> v));
    }
    if (o instanceof Collection || o.getClass().isArray()) {
      Collection<?> items = o instanceof Collection ? (Collection<?>) o : Arrays.asList((Object[]) o);
      List<Value> elements = new ArrayList<>();
      items.forEach(item -> elements.add(valueOf(session, item)));
      Type listType = Type.listTypeFor(elements);
      Object[] storage = (Object[]) Array.newInstance(listType.getStorageComponent(), elements.size());
      for (int i = 0; i < storage.length; i++) {
        storage[i] = listType == Type.LIST_OF_VARIANT ? new Variant(elements.get(i)) : elements.get(i).getValue();
      }
      return listType.valueOf(storage);
    }
    throw new IllegalArgumentException("No expression type for " + o.getClass().getName());
  }

  /** The text form: plain text, decimal digits, true/false, items joined with "; ". Null is "". */
  @Override
  public String toString() {
    if (value == null) {
      return "";
    }
    if (type.isBoolean()) {
      return String.valueOf(booleanValue());
    }
    if (value instanceof Object[]) {
      return Arrays.stream((Object[]) value).map(v -> v == null ? "" : v.toString()).collect(Collectors.joining("; "));
    }
    return value.toString();
  }
}
