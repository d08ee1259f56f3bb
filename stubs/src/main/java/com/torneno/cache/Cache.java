// Stand-in for the host platform: one in-memory cache region.
package com.torneno.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {
  private final Map<Object, Object> entries = new ConcurrentHashMap<>();

  public Object get(Object key) {
    return entries.get(key);
  }

  public void fastPut(Object key, Object value) {
    entries.put(key, value);
  }

  public void remove(Object key) {
    entries.remove(key);
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }

  public void clear() {
    entries.clear();
  }

  public Set<Map.Entry<Object, Object>> entrySet() {
    return entries.entrySet();
  }
}
