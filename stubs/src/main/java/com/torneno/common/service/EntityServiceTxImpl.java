// Stand-in for the host platform: the base of entity services: role checks against the entity's role map, audit info, metrics.
package com.torneno.common.service;

import com.torneno.common.monitoring.Stopwatch;
import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.query.Query;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.monitoring.MdoMetricName;
import com.torneno.monitoring.MdoMetricsCollector;
import com.torneno.object.locking.DesignObjectLockService;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.changelog.SecurityAuditLogger;
import com.torneno.security.user.User;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.refs.GroupRef;
import com.torneno.type.refs.UserRef;
import com.google.common.collect.ImmutableSet;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Entities are read through bean properties: {@code id}, {@code auditInfo} (filled on create and
 * update) and {@code roleMapEntries} (the creator is given the role that manages the role map).
 * Privileges on an id are checked through the DAO's role-map filter; system administrators pass.
 */
public abstract class EntityServiceTxImpl<T, D extends GenericDaoWithRoleMap<T, ID>, ID>
    implements EntityService<T, ID>, EntityReadService<T, ID> {

  private static final String AUDIT_INFO = "auditInfo";
  private static final String ROLE_MAP_ENTRIES = "roleMapEntries";

  protected final SecurityContextProvider scp;
  protected final MdoMetricsCollector mdoMetricsCollector;
  private final D dao;
  private final KdbRdbmsIdBinder binder;

  protected EntityServiceTxImpl(D dao, SecurityContextProvider scp, KdbRdbmsIdBinder binder,
      SecurityAuditLogger securityAuditLogger, DesignObjectLockService designObjectLockService,
      MdoMetricsCollector mdoMetricsCollector) {
    this.dao = dao;
    this.scp = scp;
    this.binder = binder;
    this.mdoMetricsCollector = mdoMetricsCollector;
  }

  protected abstract String getMetricSubsystemName();

  protected abstract Long getTypeId(T entity);

  protected abstract InsufficientPrivilegesException buildInsufficientPrivilegesException(String username, Object id);

  protected abstract ObjectNotFoundException buildObjectNotFoundException(Object id);

  /** The roles of the entity's role map in ascending order of privilege. */
  protected abstract ImmutableSet<Role> getAllRoles();

  protected D getDao() {
    return dao;
  }

  protected T validateExists(T entity, Object id) throws ObjectNotFoundException {
    if (entity == null) {
      throw buildObjectNotFoundException(id);
    }
    return entity;
  }

  protected void ensureSufficientPrivileges(ID id, Role requiredRole) throws InsufficientPrivilegesException {
    SecurityContext context = scp.get();
    if (!context.isSysAdmin() && !dao.hasSufficientPrivileges(id, requiredRole, getAllRoles())) {
      throw buildInsufficientPrivilegesException(context.getUserRef().getUsername(), id);
    }
  }

  /**
   * Checks that the current user holds the role in a role map that is not stored yet; a null map
   * grants nothing.
   */
  protected void checkSufficientPrivilegesInRoleMap(RoleMap roleMap, Role requiredRole) throws InsufficientPrivilegesException {
    SecurityContext context = scp.get();
    if (context.isSysAdmin()) {
      return;
    }
    RoleMapEntry entry = roleMap == null ? null : roleMap.getEntriesByRole().get(requiredRole);
    Set<Long> groupIds = binder.fromRdbmsGroupRefToK(context.getMemberGroupRefs()).values().stream()
        .map(GroupRef::getId).collect(Collectors.toSet());
    if (entry == null || !entry.hasPermissionInRole(context.getUserRef().getUsername(), groupIds)) {
      throw buildInsufficientPrivilegesException(context.getUserRef().getUsername(), null);
    }
  }

  /** Prepares an entity for storage: the audit info gets the current user and time. */
  protected void internalize(T entity) {
    BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(entity);
    if (!wrapper.isWritableProperty(AUDIT_INFO)) {
      return;
    }
    AuditInfo auditInfo = (AuditInfo) wrapper.getPropertyValue(AUDIT_INFO);
    if (auditInfo == null) {
      auditInfo = new AuditInfo();
      wrapper.setPropertyValue(AUDIT_INFO, auditInfo);
    }
    User user = currentUser();
    Timestamp now = new Timestamp(System.currentTimeMillis());
    if (auditInfo.getCreatedBy() == null) {
      auditInfo.setCreatedBy(user);
      auditInfo.setCreatedTs(now);
    }
    auditInfo.setUpdatedBy(user);
    auditInfo.setUpdatedTs(now);
  }

  /** Prepares a stored entity for callers; the stored form needs no conversion here. */
  protected void externalize(T entity) {
  }

  private User currentUser() {
    UserRef userRef = scp.get().getUserRef();
    return userRef == null || userRef.getId() == null ? null : new User(userRef);
  }

  @SuppressWarnings("unchecked")
  private ID idOf(T entity) {
    return (ID) PropertyAccessorFactory.forBeanPropertyAccess(entity).getPropertyValue("id");
  }

  @Override
  @Transactional(readOnly = true)
  public T get(ID id) throws ObjectNotFoundException, InsufficientPrivilegesException {
    Stopwatch stopwatch = new Stopwatch();
    boolean success = false;
    try {
      T entity = dao.get(id);
      if (entity != null) {
        ensureSufficientPrivileges(id, requiredRoleFor(Action.get));
        externalize(entity);
      }
      success = true;
      return entity;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(), "get", success, false);
    }
  }

  /** The entities with these ids that the current user can view. */
  @Transactional(readOnly = true)
  public List<T> get(Set<ID> ids) {
    Stopwatch stopwatch = new Stopwatch();
    boolean success = false;
    try {
      List<T> entities = getWithoutMetrics(ids);
      success = true;
      return entities;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(), "get", success, true);
    }
  }

  @Transactional(readOnly = true)
  public List<T> getWithoutMetrics(Set<ID> ids) {
    List<T> visible = new ArrayList<>();
    for (T entity : dao.get(ids)) {
      try {
        ensureSufficientPrivileges(idOf(entity), requiredRoleFor(Action.get));
        externalize(entity);
        visible.add(entity);
      } catch (InsufficientPrivilegesException e) {
        // Entities the user cannot view are left out.
      }
    }
    return visible;
  }

  @Override
  @Transactional(readOnly = true)
  @SuppressWarnings("unchecked")
  public List<T> getForIa(Set<Long> ids) {
    return getWithoutMetrics((Set<ID>) (Set<?>) ids);
  }

  @Transactional
  public ID create(T entity) {
    Stopwatch stopwatch = new Stopwatch();
    boolean success = false;
    try {
      ID id = createWithoutMetrics(entity);
      success = true;
      return id;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.CREATE, stopwatch, getMetricSubsystemName(), "create", success, false);
    }
  }

  protected ID createWithoutMetrics(T entity) {
    internalize(entity);
    grantCreatorRole(entity);
    ID id = dao.create(entity);
    externalize(entity);
    return id;
  }

  /** The creator of an entity with a role map is given the role that manages it. */
  @SuppressWarnings("unchecked")
  private void grantCreatorRole(T entity) {
    BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(entity);
    User user = currentUser();
    if (user == null || !wrapper.isWritableProperty(ROLE_MAP_ENTRIES)) {
      return;
    }
    Set<RoleMapEntry> entries = (Set<RoleMapEntry>) wrapper.getPropertyValue(ROLE_MAP_ENTRIES);
    if (entries == null) {
      entries = new HashSet<>();
      wrapper.setPropertyValue(ROLE_MAP_ENTRIES, entries);
    }
    Role role = requiredRoleFor(Action.setRoleMap);
    Optional<RoleMapEntry> entry = entries.stream().filter(e -> role.equals(e.getRole())).findFirst();
    if (entry.isPresent()) {
      entry.get().getUsers().add(user);
    } else {
      entries.add(new RoleMapEntry(role, ImmutableSet.of(user), ImmutableSet.of()));
    }
  }

  @Override
  @Transactional
  public T update(T entity) throws InsufficientPrivilegesException {
    Stopwatch stopwatch = new Stopwatch();
    boolean success = false;
    try {
      T updated = updateWithoutMetrics(entity);
      success = true;
      return updated;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.UPDATE, stopwatch, getMetricSubsystemName(), "update", success, false);
    }
  }

  /**
   * Needs the update role on the stored entity. An entity without audit info keeps the stored
   * creator; the updater is the current user. Returns the stored instance.
   */
  protected T updateWithoutMetrics(T entity) throws InsufficientPrivilegesException {
    ID id = idOf(entity);
    ensureSufficientPrivileges(id, requiredRoleFor(Action.update));
    BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(entity);
    if (wrapper.isWritableProperty(AUDIT_INFO) && wrapper.getPropertyValue(AUDIT_INFO) == null) {
      T stored = dao.get(id);
      AuditInfo storedAuditInfo = stored == null ? null
          : (AuditInfo) PropertyAccessorFactory.forBeanPropertyAccess(stored).getPropertyValue(AUDIT_INFO);
      if (storedAuditInfo != null) {
        AuditInfo auditInfo = new AuditInfo();
        auditInfo.setCreatedBy(storedAuditInfo.getCreatedBy());
        auditInfo.setCreatedTs(storedAuditInfo.getCreatedTs());
        wrapper.setPropertyValue(AUDIT_INFO, auditInfo);
      }
    }
    internalize(entity);
    T updated = dao.update(entity);
    externalize(updated);
    return updated;
  }

  @Override
  @Transactional
  public void delete(ID id) throws InsufficientPrivilegesException, ObjectNotFoundException {
    Stopwatch stopwatch = new Stopwatch();
    boolean success = false;
    try {
      validateExists(dao.get(id), id);
      deleteWithoutMetrics(id);
      success = true;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.DELETE, stopwatch, getMetricSubsystemName(), "delete", success, false);
    }
  }

  protected void deleteWithoutMetrics(ID id) throws InsufficientPrivilegesException {
    ensureSufficientPrivileges(id, requiredRoleFor(Action.delete));
    dao.delete(id);
  }

  protected void deleteAllWithoutMetrics() {
    dao.deleteAll();
  }

  protected PropertiesSubset getColumnsByUuidWithoutMetrics(Set<String> uuids, PagingInfo pagingInfo, List<String> propertyNames) {
    return dao.getColumnsByUuid(requiredRoleFor(Action.get), getAllRoles(), uuids, pagingInfo, propertyNames);
  }

  /** Runs an object query over the entities the current user can view. */
  protected PropertiesSubset query(Query query) {
    return dao.query(requiredRoleFor(Action.get), getAllRoles(), query);
  }

  @Transactional(readOnly = true)
  public RoleMap getRoleMap(ID id) throws InsufficientPrivilegesException, ObjectNotFoundException {
    validateExists(dao.get(id), id);
    ensureSufficientPrivileges(id, requiredRoleFor(Action.getRoleMap));
    return dao.getRoleMap(id);
  }

  @Transactional
  public void setRoleMap(ID id, RoleMap roleMap) throws InsufficientPrivilegesException, ObjectNotFoundException {
    validateExists(dao.get(id), id);
    ensureSufficientPrivileges(id, requiredRoleFor(Action.setRoleMap));
    dao.setRoleMap(id, roleMap);
  }
}
