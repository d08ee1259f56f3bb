// Stand-in for the host platform: the base of the Hibernate DAOs of entities with a uuid and a role map (property roleMapEntries).
package com.torneno.rdbms.hb;

import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.query.Query;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.refs.GroupRef;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public abstract class GenericDaoWithRoleMapHbImpl<T, ID extends Serializable> extends GenericDaoHbImpl<T, ID>
    implements GenericDaoWithRoleMap<T, ID> {

  private static final String ROLE_MAP_ENTRIES = "roleMapEntries";
  private static final String UUID = "uuid";

  private KdbRdbmsIdBinder kdbRdbmsIdBinder;

  protected GenericDaoWithRoleMapHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  public void setKdbRdbmsIdBinder(KdbRdbmsIdBinder kdbRdbmsIdBinder) {
    this.kdbRdbmsIdBinder = kdbRdbmsIdBinder;
  }

  /**
   * The highest of {@code ascendingRoles} that the role map grants to the user (matched by
   * username, which is also the user's uuid here) or to one of the groups (matched by uuid); null
   * if none.
   */
  public static String getUserRoleName(RoleMap roleMap, ImmutableSet<Role> ascendingRoles, String userUuidOrName,
      Collection<String> groupUuids) {
    for (Role role : ascendingRoles.asList().reverse()) {
      RoleMapEntry entry = roleMap.getEntriesByRole().get(role);
      if (entry == null) {
        continue;
      }
      boolean userHoldsRole = userUuidOrName != null
          && entry.getUsers().stream().anyMatch(user -> userUuidOrName.equals(user.getUsername()));
      boolean groupHoldsRole = groupUuids != null
          && entry.getGroups().stream().anyMatch(group -> groupUuids.contains(group.getUuid()));
      if (userHoldsRole || groupHoldsRole) {
        return role.getName();
      }
    }
    return null;
  }

  @Override
  public T getByUuid(String uuid) {
    if (uuid == null) {
      return null;
    }
    List<T> results = getByUuid(ImmutableSet.of(uuid));
    return results.isEmpty() ? null : results.get(0);
  }

  @SuppressWarnings("unchecked")
  public List<T> getByUuid(Set<String> uuids) {
    if (uuids == null || uuids.isEmpty()) {
      return new ArrayList<>();
    }
    return createCriteria().add(inChunks(UUID, uuids))
        .setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY)
        .list();
  }

  @Override
  public Map<Long, String> getUuidsFromIds(Long... ids) {
    Map<Long, String> uuids = new HashMap<>();
    pairs(getIdentifierPropertyName(), Arrays.asList(ids), getIdentifierPropertyName(), UUID)
        .forEach(row -> uuids.put((Long) row[0], (String) row[1]));
    return uuids;
  }

  @Override
  public Map<String, Long> getIdsFromUuids(String... uuids) {
    Map<String, Long> ids = new HashMap<>();
    pairs(UUID, Arrays.asList(uuids), UUID, getIdentifierPropertyName())
        .forEach(row -> ids.put((String) row[0], (Long) row[1]));
    return ids;
  }

  /** The version uuid of each entity with one of these ids. */
  public Map<Long, String> getVersionUuidsFromIds(List<Long> ids) {
    Map<Long, String> versionUuids = new HashMap<>();
    pairs(getIdentifierPropertyName(), ids, getIdentifierPropertyName(), "versionUuid")
        .forEach(row -> versionUuids.put((Long) row[0], (String) row[1]));
    return versionUuids;
  }

  @SuppressWarnings("unchecked")
  private List<Object[]> pairs(String keyProperty, Collection<?> keys, String first, String second) {
    if (keys.isEmpty()) {
      return new ArrayList<>();
    }
    ProjectionList projection = Projections.projectionList().add(Projections.property(first)).add(Projections.property(second));
    return createCriteria().add(inChunks(keyProperty, keys)).setProjection(projection).list();
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<T> getWithContext(Set<ID> ids) {
    if (ids == null || ids.isEmpty()) {
      return new ArrayList<>();
    }
    return newCriteriaWithJoinedRoleMapUsersAndGroups().add(inChunks(getIdentifierPropertyName(), ids)).list();
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<T> getAllWithContext() {
    return newCriteriaWithJoinedRoleMapUsersAndGroups().list();
  }

  /** A criteria over the entity that loads each role map entry with its users and groups. */
  protected Criteria newCriteriaWithJoinedRoleMapUsersAndGroups() {
    Criteria criteria = createCriteria()
        .setFetchMode(ROLE_MAP_ENTRIES, FetchMode.JOIN)
        .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
    criteria.createAlias(ROLE_MAP_ENTRIES, "roleMapEntry", CriteriaSpecification.LEFT_JOIN)
        .createAlias("roleMapEntry.users", "users", CriteriaSpecification.LEFT_JOIN)
        .createAlias("roleMapEntry.groups", "groups", CriteriaSpecification.LEFT_JOIN);
    return criteria;
  }

  /**
   * A criteria over the entities on which the current user, or one of the user's groups, holds
   * {@code requiredRole} or a role above it in {@code ascendingRoles}. System administrators see all.
   */
  protected Criteria newFilterCriteria(Role requiredRole, ImmutableSet<Role> ascendingRoles) {
    Criteria criteria = createCriteria().setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
    SecurityContext context = getSecurityContext();
    if (context.isSysAdmin()) {
      return criteria;
    }
    ImmutableList<Role> ordered = ascendingRoles.asList();
    int required = ordered.indexOf(requiredRole);
    List<String> roleNames = (required < 0 ? ImmutableList.of(requiredRole) : ordered.subList(required, ordered.size()))
        .stream().map(Role::getName).collect(Collectors.toList());
    Set<Long> groupIds = memberGroupIds(context);

    Disjunction holders = Restrictions.disjunction();
    if (context.getName() != null) {
      holders.add(Restrictions.eq("holderUser.username", context.getName()));
    }
    if (!groupIds.isEmpty()) {
      holders.add(Restrictions.in("holderGroup.id", groupIds));
    }
    if (context.getName() == null && groupIds.isEmpty()) {
      return criteria.add(Restrictions.sqlRestriction("1=0"));
    }
    DetachedCriteria visibleIds = DetachedCriteria.forEntityName(getEntityName(), "visible")
        .createAlias("visible." + ROLE_MAP_ENTRIES, "holderEntry")
        .createAlias("holderEntry.users", "holderUser", CriteriaSpecification.LEFT_JOIN)
        .createAlias("holderEntry.groups", "holderGroup", CriteriaSpecification.LEFT_JOIN)
        .add(Restrictions.in("holderEntry.role", roleNames))
        .add(holders)
        .setProjection(Projections.id());
    return criteria.add(Subqueries.propertyIn(getIdentifierPropertyName(), visibleIds));
  }

  private Set<Long> memberGroupIds(SecurityContext context) {
    Collection<GroupRef> groupRefs = context.getMemberGroupRefs();
    Collection<GroupRef> bound = kdbRdbmsIdBinder == null ? groupRefs : kdbRdbmsIdBinder.fromRdbmsGroupRefToK(groupRefs).values();
    return bound.stream().map(GroupRef::getId).filter(Objects::nonNull).collect(Collectors.toSet());
  }

  @Override
  public boolean hasSufficientPrivileges(ID id, Role requiredRole, ImmutableSet<Role> ascendingRoles) {
    if (id == null) {
      return false;
    }
    return !newFilterCriteria(requiredRole, ascendingRoles).add(Restrictions.idEq(id))
        .setProjection(Projections.id()).list().isEmpty();
  }

  @Override
  @SuppressWarnings("unchecked")
  public String getUserRoleName(T entity) {
    BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(entity);
    ImmutableSet<Role> roles = wrapper.isReadableProperty("roles")
        ? (ImmutableSet<Role>) wrapper.getPropertyValue("roles")
        : ImmutableSet.copyOf(toRoleMap(entity).getEntriesByRole().keySet());
    SecurityContext context = getSecurityContext();
    return getUserRoleName(toRoleMap(entity), roles, context.getName(), context.getMemberGroupUuids());
  }

  @Override
  public RoleMap getRoleMap(ID id) {
    T entity = get(id);
    return entity == null ? null : toRoleMap(entity);
  }

  /** Replaces the entity's role map entries; entries no longer used are deleted. */
  @Override
  @SuppressWarnings("unchecked")
  public void setRoleMap(ID id, RoleMap roleMap) {
    T entity = get(id);
    if (entity == null) {
      return;
    }
    BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(entity);
    Set<RoleMapEntry> entries = (Set<RoleMapEntry>) wrapper.getPropertyValue(ROLE_MAP_ENTRIES);
    if (entries == null) {
      entries = new HashSet<>();
      wrapper.setPropertyValue(ROLE_MAP_ENTRIES, entries);
    }
    List<RoleMapEntry> stored = new ArrayList<>();
    for (RoleMapEntry entry : roleMap == null ? new ArrayList<RoleMapEntry>() : roleMap.getEntriesByRole().values()) {
      if (entry.getId() == null) {
        getSession().save(entry);
        stored.add(entry);
      } else {
        stored.add((RoleMapEntry) getSession().merge(entry));
      }
    }
    Set<Long> keptIds = stored.stream().map(RoleMapEntry::getId).collect(Collectors.toSet());
    List<RoleMapEntry> removed = entries.stream().filter(entry -> !keptIds.contains(entry.getId())).collect(Collectors.toList());
    entries.clear();
    entries.addAll(stored);
    getSession().flush();
    removed.forEach(getSession()::delete);
  }

  @SuppressWarnings("unchecked")
  private RoleMap toRoleMap(T entity) {
    Object entries = PropertyAccessorFactory.forBeanPropertyAccess(entity).getPropertyValue(ROLE_MAP_ENTRIES);
    RoleMap.Builder builder = RoleMap.builder();
    if (entries != null) {
      ((Collection<RoleMapEntry>) entries).forEach(builder::entries);
    }
    return builder.build();
  }

  @Override
  public PropertiesSubset getColumnsByUuid(Role requiredRole, ImmutableSet<Role> ascendingRoles, Set<String> uuids,
      PagingInfo pagingInfo, List<String> propertyNames) {
    if (uuids == null || uuids.isEmpty()) {
      return new PropertiesSubset(new ArrayList<>(), 0);
    }
    Criteria filter = newFilterCriteria(requiredRole, ascendingRoles).add(inChunks(UUID, uuids));
    ProjectionList projection = Projections.projectionList();
    propertyNames.forEach(name -> projection.add(Projections.property(name)));
    Criteria load = createCriteria().setProjection(projection);
    return getPagedPropertiesByCriteria(filter, pagingInfo, true, load, true, getIdentifierIndex(propertyNames));
  }

  @Override
  public PropertiesSubset query(Role requiredRole, ImmutableSet<Role> ascendingRoles, Query query) {
    return query(() -> newFilterCriteria(requiredRole, ascendingRoles), this::createCriteria, query);
  }
}
