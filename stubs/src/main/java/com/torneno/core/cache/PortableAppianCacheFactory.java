// Stand-in for the host platform: hands out one in-memory cache per cache configuration path.
package com.torneno.core.cache;

import com.torneno.cache.Cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortableAppianCacheFactory {
  private final Map<String, Cache> caches = new ConcurrentHashMap<>();

  public PortableAppianCacheFactory() {}

  public Cache getCache(String configPath) {
    return caches.computeIfAbsent(configPath, path -> new Cache());
  }
}
