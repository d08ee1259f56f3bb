// Stand-in for the host platform: the service contract of a design object stored as an entity.
package com.torneno.common.service;

import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.query.Query;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.versions.DesignObjectVersion;
import com.torneno.security.acl.Role;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.paging.PagingInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface EntityService<T, ID> {

  /** The operations whose required role {@link #requiredRoleFor(Action)} names. */
  enum Action {
    create, update, delete, get, getRoleMap, setRoleMap
  }

  /** The entity, or null when there is none with this id. */
  T get(ID id) throws ObjectNotFoundException, InsufficientPrivilegesException;

  T update(T entity) throws InsufficientPrivilegesException;

  void delete(ID id) throws InsufficientPrivilegesException, ObjectNotFoundException;

  void deleteAll();

  void deleteAllNonSystem();

  Role requiredRoleFor(Action action);

  Map<Long, String> getUuidsFromIds(Long... ids);

  /** The requested properties of the objects with these ids, one row per object. */
  PropertiesSubset getColumnsById(Set<Long> ids, PagingInfo pagingInfo, List<String> propertyNames);

  /** The version uuids of each object, by object uuid. */
  Map<String, List<String>> getVersionHistoryByUuids(Set<String> uuids);

  PropertiesSubset queryVersions(Query query);

  /** Stores an imported object with its version history and role map (built from the roles; empty for none). */
  Long createForImport(T entity, List<DesignObjectVersion> history, Set<com.torneno.suiteapi.common.Role> roles,
      ServiceContext serviceContext) throws InsufficientPrivilegesException, ObjectNotFoundException;

  Long updateForImport(T entity, List<DesignObjectVersion> history, Set<com.torneno.suiteapi.common.Role> roles,
      ServiceContext serviceContext) throws InsufficientPrivilegesException, ObjectNotFoundException;
}
