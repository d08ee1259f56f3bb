// Stand-in for the host platform: the expression engine's dictionary (string keys to values, in insertion order).
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Dictionary implements Serializable {
  private static final long serialVersionUID = 1L;

  public static final Dictionary[] EMPTY_LIST = new Dictionary[0];

  private final Map<String, Value> entries = new LinkedHashMap<>();

  /** Values may be null. */
  public Dictionary(String[] keys, Value[] values) {
    for (int i = 0; i < keys.length; i++) {
      entries.put(keys[i], values[i]);
    }
  }

  /** Plain Java values are turned into values (a String becomes text). */
  public Dictionary(List<String> keys, Object[] values) {
    for (int i = 0; i < keys.size(); i++) {
      entries.put(keys.get(i), Value.valueOf(null, values[i]));
    }
  }

  public Dictionary(Map<String, Value> entries) {
    this.entries.putAll(entries);
  }

  public static Value emptyList() {
    return Type.LIST_OF_DICTIONARY.valueOf(EMPTY_LIST);
  }

  public Value get(String key) {
    return entries.get(key);
  }

  public Value getValue(String key) {
    return entries.get(key);
  }

  public Map<String, Value> asMap() {
    return Collections.unmodifiableMap(entries);
  }

  @Override
  public String toString() {
    return entries.toString();
  }
}
