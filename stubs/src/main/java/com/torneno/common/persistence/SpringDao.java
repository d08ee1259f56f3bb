// Stand-in for the host platform: the basic DAO contract of a mapped entity type.
package com.torneno.common.persistence;

import java.util.List;
import java.util.Set;

public interface SpringDao<T, ID> {

  /** The entity with this id, or null. */
  T get(ID id);

  /** The entities with these ids; unknown ids are skipped. */
  List<T> get(Set<ID> ids);

  List<T> getAll();

  ID create(T entity);

  /** Saves the entity's state and returns the stored instance. */
  T update(T entity);

  void delete(ID id);

  void delete(Set<ID> ids);

  void deleteAll();

  long count();

  void evict(T entity);

  void flush();
}
