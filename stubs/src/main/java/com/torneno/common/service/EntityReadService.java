// Stand-in for the host platform: reading design objects stored as entities.
package com.torneno.common.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;

import java.util.List;
import java.util.Set;

public interface EntityReadService<T, ID> {

  T get(ID id) throws ObjectNotFoundException, InsufficientPrivilegesException;

  /** The objects with these ids that the current user can view, for import/export analysis. */
  List<T> getForIa(Set<Long> ids);
}
