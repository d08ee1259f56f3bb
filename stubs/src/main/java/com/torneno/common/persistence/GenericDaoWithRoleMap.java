// Stand-in for the host platform: the DAO contract of entities that carry a uuid and a role map.
package com.torneno.common.persistence;

import com.torneno.common.query.Query;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface GenericDaoWithRoleMap<T, ID> extends SpringDao<T, ID> {

  T getByUuid(String uuid);

  Map<Long, String> getUuidsFromIds(Long... ids);

  Map<String, Long> getIdsFromUuids(String... uuids);

  /** The entities with these ids, loaded together with their role maps. */
  List<T> getWithContext(Set<ID> ids);

  List<T> getAllWithContext();

  /** The highest role the current user holds on the entity, directly or through a group; null if none. */
  String getUserRoleName(T entity);

  /** True when the current user holds at least {@code requiredRole} on the entity with this id. */
  boolean hasSufficientPrivileges(ID id, Role requiredRole, ImmutableSet<Role> ascendingRoles);

  RoleMap getRoleMap(ID id);

  void setRoleMap(ID id, RoleMap roleMap);

  /** The requested properties of the entities with these uuids that the current user can see. */
  PropertiesSubset getColumnsByUuid(Role requiredRole, ImmutableSet<Role> ascendingRoles, Set<String> uuids,
      PagingInfo pagingInfo, List<String> propertyNames);

  PropertiesSubset query(Role requiredRole, ImmutableSet<Role> ascendingRoles, Query query);
}
