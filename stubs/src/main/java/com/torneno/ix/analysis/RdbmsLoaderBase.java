// Stand-in for the host platform: loads database-backed design objects for import/export analysis, keyed by their TypedRef.
package com.torneno.ix.analysis;

import com.appian.dl.repo.TypedRef;
import com.torneno.common.service.EntityReadService;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class RdbmsLoaderBase<I, T, K> {

  private final EntityReadService<T, I> entityReadService;

  protected RdbmsLoaderBase(EntityReadService<T, I> entityReadService) {
    this.entityReadService = entityReadService;
  }

  public abstract K getType();

  public abstract TypedRef<K, I> getTypedRef(T value);

  public boolean supports(Object type) {
    return getType().equals(type);
  }

  public Set<K> getAllSupportedTypes() {
    return Collections.singleton(getType());
  }

  /** Loads the objects with the given ids when the type is supported; otherwise returns an empty map. */
  public Map<TypedRef<K, I>, T> load(Object type, Set<Long> ids) {
    Map<TypedRef<K, I>, T> loaded = new LinkedHashMap<>();
    if (!supports(type)) {
      return loaded;
    }
    for (T value : entityReadService.getForIa(ids)) {
      loaded.put(getTypedRef(value), value);
    }
    return loaded;
  }
}
