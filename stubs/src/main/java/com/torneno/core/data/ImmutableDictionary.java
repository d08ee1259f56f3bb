// Stand-in for the host platform: the expression engine's immutable map (string keys to values, in insertion order).
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public final class ImmutableDictionary implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Map<String, Value> entries;

  private ImmutableDictionary(Map<String, Value> entries) {
    this.entries = Collections.unmodifiableMap(entries);
  }

  public static ImmutableDictionary of(String key, Value value) {
    Map<String, Value> m = new LinkedHashMap<>();
    m.put(key, value);
    return new ImmutableDictionary(m);
  }

  public static ImmutableDictionary of(String key1, Value value1, String key2, Value value2) {
    Map<String, Value> m = new LinkedHashMap<>();
    m.put(key1, value1);
    m.put(key2, value2);
    return new ImmutableDictionary(m);
  }

  public static <V> ImmutableDictionary of(Map<String, V> map, Function<? super V, ? extends Value> toValue) {
    Map<String, Value> m = new LinkedHashMap<>();
    map.forEach((k, v) -> m.put(k, toValue.apply(v)));
    return new ImmutableDictionary(m);
  }

  public Value getValue(String key) {
    return entries.get(key);
  }

  /** A copy with keys[i] set to values[i]. */
  public ImmutableDictionary setAll(String[] keys, Value[] values) {
    Map<String, Value> m = new LinkedHashMap<>(entries);
    for (int i = 0; i < keys.length; i++) {
      m.put(keys[i], values[i]);
    }
    return new ImmutableDictionary(m);
  }

  public Map<String, Value> asMap() {
    return entries;
  }

  @Override
  public String toString() {
    return entries.toString();
  }
}
