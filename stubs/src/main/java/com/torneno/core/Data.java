// Stand-in for the host platform: reads and rewrites a nested value along a path of keys.
package com.torneno.core;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Data {
  private Data() {
  }

  /** The value at the path of keys through maps, dictionaries and records, or the default when absent. */
  public static Value select(Value root, Value[] path, Value defaultValue, AppianScriptContext context) {
    Value current = root;
    for (Value key : path) {
      current = child(current, key.toString());
      if (current == null) {
        return defaultValue;
      }
    }
    return current;
  }

  /** A copy of root whose value at the path is replaced by newValue. */
  public static Value update(Value root, Value[] path, Value newValue, AppianScriptContext context) {
    return update(root, path, 0, newValue);
  }

  private static Value update(Value current, Value[] path, int i, Value newValue) {
    if (i == path.length) {
      return newValue;
    }
    String key = path[i].toString();
    Value updated = update(child(current, key), path, i + 1, newValue);
    Object o = current.getRuntimeValue().getValue();
    if (o instanceof ImmutableDictionary) {
      return Type.MAP.valueOf(((ImmutableDictionary) o).setAll(new String[] {key}, new Value[] {updated}));
    }
    if (o instanceof Dictionary) {
      Map<String, Value> m = new LinkedHashMap<>(((Dictionary) o).asMap());
      m.put(key, updated);
      return Type.DICTIONARY.valueOf(new Dictionary(m));
    }
    throw new IllegalArgumentException("Cannot update key " + key + " of " + current.getType());
  }

  private static Value child(Value current, String key) {
    Object o = current == null ? null : current.getRuntimeValue().getValue();
    if (o instanceof ImmutableDictionary) {
      return ((ImmutableDictionary) o).getValue(key);
    }
    if (o instanceof Dictionary) {
      return ((Dictionary) o).get(key);
    }
    if (o instanceof Record) {
      Object field = ((Record) o).get(key);
      return field == null ? null : Value.valueOf(null, field);
    }
    return null;
  }
}
