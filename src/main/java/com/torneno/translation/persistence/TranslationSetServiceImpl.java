/*
 * Manages translation sets as secured design objects on top of the generic entity service base
 * class. It adds translation-specific rules: a required role per action, a primary-locale check on
 * updates, removal of a set's translation strings and version history on delete, and import/export
 * handling of version history and role maps. Most public methods time themselves with a Stopwatch
 * and report one metric under the translationSet subsystem, marking success only once the work has
 * finished. Updates and role map changes evict that set's entry from the translation data cache.
 * Privilege checks run through the base class, which consults requiredRoleFor.
 */
package com.torneno.translation.persistence;

import com.torneno.common.monitoring.Stopwatch;
import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.query.Query;
import com.torneno.common.service.EntityService;
import com.torneno.common.service.EntityServiceTxImpl;
import com.torneno.core.expr.fn.designer.GenerateUuidFunction;
import com.torneno.core.type.CoreTypeLong;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.ix.data.RoleUtils;
import com.torneno.monitoring.MdoMetricName;
import com.torneno.monitoring.MdoMetricsCollector;
import com.torneno.object.ExportData;
import com.torneno.object.HasVersionHistory;
import com.torneno.object.locking.DesignObjectLockService;
import com.torneno.object.versions.DesignObjectVersion;
import com.torneno.object.versions.DesignObjectVersionService;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.changelog.SecurityAuditLogger;
import com.torneno.security.user.service.EnsureCurrentUserIsInPrimaryDataSourceAspect;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.translation.cache.TranslationDataCacheManager;
import com.torneno.type.refs.GroupRef;
import com.torneno.type.refs.UserRef;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

public class TranslationSetServiceImpl extends EntityServiceTxImpl<TranslationSet, TranslationSetDao, Long> implements TranslationSetService {

  /**
   * Subsystem label attached to every metric this service records, returned by
   * getMetricSubsystemName.
   */
  public static final String METRIC_SUBSYSTEM = "translationSet";

  private final TranslationStringService translationStringService;
  /**
   * Kept here as well as passed to the base class, because checkSufficientPrivilegesInRoleMap uses
   * it to convert the current user's group refs into ids that role map entries can match.
   */
  private final KdbRdbmsIdBinder binder;
  private final DesignObjectVersionService designObjectVersionService;
  private final TranslationDataCacheManager translationDataCacheManager;

  public TranslationSetServiceImpl(TranslationSetDao translationSetDao, TranslationDataCacheManager translationDataCacheManager,
      TranslationStringService translationStringService, SecurityContextProvider scp, KdbRdbmsIdBinder binder,
      SecurityAuditLogger securityAuditLogger, DesignObjectVersionService designObjectVersionService,
      DesignObjectLockService designObjectLockService, MdoMetricsCollector mdoMetricsCollector
  ) {
    // The base class receives the DAO, security context, binder, audit logger, lock service and
    // metrics collector; scp and mdoMetricsCollector are then read from it throughout this class.
    super(translationSetDao, scp, binder, securityAuditLogger, designObjectLockService, mdoMetricsCollector);
    this.translationStringService = translationStringService;
    this.translationDataCacheManager = translationDataCacheManager;
    this.designObjectVersionService = designObjectVersionService;
    this.binder = binder;
  }

  @Override
  protected String getMetricSubsystemName() {
    return METRIC_SUBSYSTEM;
  }

  @Override
  protected Long getTypeId(TranslationSet obj) {
    // Every translation set maps to the same design object type id, whatever the argument.
    return CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT;
  }

  @Override
  @Transactional(readOnly = true)
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public TranslationSet getByUuid(String uuid) throws InsufficientPrivilegesException, ObjectNotFoundException {
    final Stopwatch stopwatch = new Stopwatch();
    boolean status = false;

    try {
      // A null uuid fails here with IllegalArgumentException before any lookup, and the metric is
      // still recorded as a failure in the finally block.
      Preconditions.checkArgument(uuid != null);
      // Existence is checked before the privilege check, so an unknown uuid surfaces as
      // ObjectNotFoundException rather than a privileges error.
      TranslationSet translationSet = validateExists(getDao().getByUuid(uuid), uuid);
      ensureSufficientPrivileges(translationSet.getId(), requiredRoleFor(EntityService.Action.get));
      externalize(translationSet);
      status = true;
      return translationSet;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(), "getByUuid", status, false);
    }
  }

  @Override
  @Transactional(readOnly = true)
  public boolean isNameUnique(String name, String uuid) {
    return getDao().isNameUnique(name, uuid);
  }

  @Override
  @Transactional(readOnly = true)
  public Map<Long, String> getUuidsFromIds(Long... ids) {
    return getDao().getUuidsFromIds(ids);
  }

  @Override
  @Transactional(readOnly = true)
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public List<TranslationSet> getTranslationSets() {
    // The list is filtered in memory; there is no paging, and each set costs one privilege check.
    List<TranslationSet> translationSets = getDao().getAllWithContext();
    return translationSets.stream()
      .filter(translationSet -> {
        try {
          // Make sure the user has sufficient privileges to read the translation set
          ensureSufficientPrivileges(translationSet.getId(), requiredRoleFor(EntityService.Action.get));
          return true;
        } catch (InsufficientPrivilegesException e) {
          // A set the user cannot view is dropped silently instead of failing the whole call, so
          // the result may be empty.
          return false;
        }
      })
      .collect(Collectors.toList());
  }

  @Override
  @Transactional
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public Long createOrUpdate(TranslationSet translationSet) throws InsufficientPrivilegesException, ObjectNotFoundException {
    final Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    // Starts as true so that any failure before the update branch is reached is reported under the
    // CREATE metric.
    boolean isNew = true;
    Long id;

    try {
      Optional<TranslationSet> currentTranslationSet = getCurrentVersion(translationSet);
      // Note: This is called with the expectation of a save, so let's automatically grab a new version uuid
      translationSet.setVersionUuid(GenerateUuidFunction.generateUuid());

      // An id with no readable current version is reported as a privileges failure, naming the
      // uuid rather than the id.
      if (!currentTranslationSet.isPresent() && translationSet.getId() != null) {
        throw buildInsufficientPrivilegesException(scp.get().getUserRef().getUsername(), translationSet.getUuid());
      }

      if (currentTranslationSet.isPresent()) {
        // People requesting an update to a TranslationSet object with primary locale values of the current default locale
        // will be accepted. However, default locale could be for primary locale that does not yet have primary locale values.
        // In that event, updates will be rejected with this exception.
        if (!currentTranslationSet.get().getDefaultLocale().equivalentTo(translationSet.getDefaultLocale()) &&
            !translationStringService.isAllTranslationTextAvailableForPrimaryLocale(translationSet.getId(), translationSet.getDefaultLocale().getId())) {
          throw new AppianRuntimeException(ErrorCode.TRANSLATION_STRING_MISSING_PRIMARY_LOCALE_VALUE);
        }

        isNew = false;
        translationSet = updateWithoutMetrics(translationSet);
        id = translationSet.getId();

        // Clear translation set cache for updated object
        translationDataCacheManager.removeBySetId(id);
      } else {
        id = createWithoutMetrics(translationSet);
      }
    } catch (Throwable e) {
      mdoMetricsCollector.recordMetric(isNew ? MdoMetricName.CREATE : MdoMetricName.UPDATE, stopwatch, getMetricSubsystemName(), "createOrUpdate", status, false);
      throw e;
    }

    status = true;
    mdoMetricsCollector.recordMetric(isNew ? MdoMetricName.CREATE : MdoMetricName.UPDATE, stopwatch, getMetricSubsystemName(), "createOrUpdate", status, false);

    return id;
  }

  @Override
  protected InsufficientPrivilegesException buildInsufficientPrivilegesException(String username, Object id) {
    // The id argument is passed both as the exception's subject and as its single message
    // parameter.
    return new InsufficientPrivilegesException(
      username,
      id,
      ErrorCode.TRANSLATION_SET_NOT_FOUND_INSUFFICIENT_PRIVILEGES,
      new Object[] {id});
  }

  @Override
  protected ObjectNotFoundException buildObjectNotFoundException(Object id) {
    // Reuses the insufficient-privileges error code, so a missing set and an unreadable set give
    // callers the same message.
    return new ObjectNotFoundException(id,
      ErrorCode.TRANSLATION_SET_NOT_FOUND_INSUFFICIENT_PRIVILEGES,
      new Object[] {id});
  }

  @Override
  public Role requiredRoleFor(EntityService.Action action) {
    // Admin covers create, delete and role map changes, editor covers update, and viewer covers
    // reading the set or its role map. Any other action throws IllegalArgumentException.
    switch (action) {
      case create:
      case setRoleMap:
      case delete:
        return Roles.TRANSLATION_SET_ADMIN;
      case update:
        return Roles.TRANSLATION_SET_EDITOR;
      case getRoleMap:
      case get:
        return Roles.TRANSLATION_SET_VIEWER;
      default:
        throw new IllegalArgumentException("Not supported action: " + action.name());
    }
  }

  @Override
  protected ImmutableSet<Role> getAllRoles() {
    return TranslationSet.ALL_ROLES;
  }

  @Override
  @Transactional(readOnly = true)
  public PropertiesSubset getColumnsById(Set<Long> ids, PagingInfo pagingInfo, List<String> propertyNames) {
    // Ids the DAO cannot map to a uuid are simply absent from the returned map and drop out; the
    // HashSet collapses duplicate uuids before the column query.
    Collection<String> translationSetUuids = getDao().getUuidsFromIds(ids.toArray(new Long[ids.size()])).values();
    return getColumnsByUuidWithoutMetrics(new HashSet<>(translationSetUuids),
        pagingInfo, propertyNames);
  }

  @Override
  public Map<String, List<String>> getVersionHistoryByUuids(Set<String> uuids) {
    Stopwatch stopwatch = new Stopwatch();
    boolean success = false;

    try {
      // Delegates entirely to the version service; no privilege check is made on the requested
      // uuids here.
      Map<String, List<String>> versionHistory = designObjectVersionService.getVersionHistoryByUuid(uuids);
      success = true;
      return versionHistory;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(), "getVersionHistoryByUuids", success, true);
    }
  }

  @Transactional(readOnly = true)
  public Map<String, Long> getIdsFromUuids(String... uuids) {
    // Uuids with no stored set are absent from the returned map, so callers that look one up get
    // null.
    return getDao().getIdsFromUuids(uuids);
  }

  @Override
  public PropertiesSubset queryVersions(Query query) {
    // Delegates to the base class query unchanged.
    return super.query(query);
  }

  @Override
  @Transactional(readOnly = true)
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public List<TranslationSet> getForIa(Set<Long> ids) {
    Stopwatch stopwatch = new Stopwatch();
    boolean status = false;

    try {
      // The base class applies the filtering and privilege checks; this method only adds the READ
      // metric around it.
      List<TranslationSet> translationSets = getWithoutMetrics(ids);
      status = true;
      return translationSets;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(), "getForIa", status, true);
    }
  }

  @Override
  // The strings are deleted before deleteWithoutMetrics checks the admin role, so a refused
  // delete (a checked exception) must roll them back too.
  @Transactional(rollbackFor = Exception.class)
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public void delete(Long id) throws InsufficientPrivilegesException, ObjectNotFoundException {
    final Stopwatch stopwatch = new Stopwatch();
    boolean status = false;

    try {
      // Loaded first so its uuid is still available after the row is deleted, because version
      // history is keyed by uuid rather than id.
      final TranslationSet translationSet = get(id);

      // Remove all associated translation strings
      translationStringService.deleteByTranslationSetId(id);

      // And then delete the set
      deleteWithoutMetrics(id);

      if (translationSet != null) {
        // Version history is deleted only when the loaded set is non-null.
        designObjectVersionService.deleteByObjectUuid(translationSet.getUuid());
      }
    } catch (Throwable e) {

      mdoMetricsCollector.recordMetric(MdoMetricName.DELETE, stopwatch, getMetricSubsystemName(), "delete", status, false);
      throw e;
    }
    status = true;

    mdoMetricsCollector.recordMetric(MdoMetricName.DELETE, stopwatch, getMetricSubsystemName(), "delete", status, false);
  }


  @Override
  @Transactional
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  @VisibleForTesting
  public void deleteAllNonSystem() {
    // Delegates to deleteAll, so it removes every translation set together with all translation
    // strings.
    deleteAll();
  }

  @Override
  @Transactional
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  @VisibleForTesting
  public void deleteAll() {
    final Stopwatch stopwatch = new Stopwatch();
    boolean status = false;

    try {
      // Order matters: strings first, then the whole cache, then the sets, so neither the cache
      // nor the strings refer to removed sets. Each step runs inside the same transaction.
      translationStringService.deleteAll();
      translationDataCacheManager.clearAll();
      deleteAllWithoutMetrics();

      status = true;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.DELETE, stopwatch, getMetricSubsystemName(), "deleteAll", status, true);
    }
  }

  /**
   * Fills in a version uuid only when it is null or empty, so an imported version uuid is kept,
   * which keeps imported history consistent.
   */
  private static void populateVersionUuid(HasVersionHistory versionHistory) {
    if (Strings.isNullOrEmpty(versionHistory.getVersionUuid())) {
      versionHistory.setVersionUuid(GenerateUuidFunction.generateUuid());
    }
  }

  @Override
  @Transactional
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public Long createForImport(TranslationSet translationSet, List<DesignObjectVersion> history,
      Set<com.torneno.suiteapi.common.Role> roleSet, ServiceContext sc) throws
      InsufficientPrivilegesException, ObjectNotFoundException {

    final Stopwatch stopwatch = new Stopwatch();
    boolean success = false;

    try {
      //Use roles set in the imported package definition, or if none were set, then
      // remove the importing user from the admin role.
      RoleMap roleMap = roleSet != null && !roleSet.isEmpty() ?  RoleUtils.toRoleMap(roleSet) : null;
      checkSufficientPrivilegesInRoleMap(roleMap, Roles.TRANSLATION_SET_ADMIN);

      populateVersionUuid(translationSet);
      // The set is created through the base create path before its role map is replaced below.
      Long translationSetId = create(translationSet);
      if (roleMap != null) {
        setRoleMapWithoutVersionUuidUpdate(translationSetId, roleMap);
      } else {
        // With no imported roles, the role map stored by create is read back and the importing
        // user is removed from the admin role. For example, if create gave user "u" admin, the
        // stored map ends up without "u" as an admin.
        RoleMap persistedRoleMap = getRoleMap(translationSetId);
        String userName = sc.getIdentity().getIdentity();
        RoleMap updatedRoleMap = RoleMap.builder(persistedRoleMap).removeUser(
            Roles.TRANSLATION_SET_ADMIN, userName).build();
        setRoleMapWithoutVersionUuidUpdate(translationSetId, updatedRoleMap);
      }
      // Imported history is stored after the set and its roles, and createDistinctVersions is
      // relied on to skip versions that are already present.
      designObjectVersionService.createDistinctVersions(history);

      success = true;
      return translationSetId;
    } catch (InsufficientPrivilegesException e) {
      // Any privileges failure, from the role map check or from create, is rethrown with the set's
      // name as its subject instead of an id.
      throw buildInsufficientPrivilegesException(scp.get().getUserRef().getUsername(), translationSet.getName());
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.CREATE, stopwatch, getMetricSubsystemName(), "createForImport", success, false);
    }
  }

  @Override
  @Transactional
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public Long updateForImport(TranslationSet translationSet, List<DesignObjectVersion> history,
      Set<com.torneno.suiteapi.common.Role> roleSet, ServiceContext sc) throws
      InsufficientPrivilegesException, ObjectNotFoundException {

    final Stopwatch stopwatch = new Stopwatch();
    boolean success = false;
    try {
      // Expects an id; with a null id getCurrentVersion returns an empty Optional and the get()
      // below throws NoSuchElementException.
      Long translationSetId = translationSet.getId();
      Optional<TranslationSet> currentTranslationSet = getCurrentVersion(translationSet);
      // Unlike createOrUpdate, this skips the primary-locale check and keeps an existing version
      // uuid, so imported version uuids survive.
      updateInternal(currentTranslationSet.get(), translationSet);
      // A null role set becomes an empty role map, which replaces whatever roles the set had
      // before the import.
      RoleMap roleMap = RoleUtils.toRoleMap(roleSet == null ? Sets.newHashSet() : roleSet);
      setRoleMapWithoutVersionUuidUpdate(translationSetId, roleMap);
      designObjectVersionService.createDistinctVersions(history);
      // The cache is evicted last, after the set, roles and history have all changed.
      translationDataCacheManager.removeBySetId(translationSetId);
      success = true;
      return translationSetId;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.UPDATE, stopwatch, getMetricSubsystemName(), "updateForImport", success, false);
    }
  }

  private TranslationSet updateInternal(TranslationSet existingTranslationSet, TranslationSet updatedTranslationSet)
      throws InsufficientPrivilegesException {

    final Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    try {
      // Keep the UUID field if the UUID is not explicitly set
      if (Strings.isNullOrEmpty(updatedTranslationSet.getUuid())) {
        updatedTranslationSet.setUuid(existingTranslationSet.getUuid());
      }

      populateVersionUuid(updatedTranslationSet);
      // Uses the base update, not updateWithoutMetrics, so this inner step can report its own
      // UPDATE metric alongside the caller's.
      TranslationSet translationSet = update(updatedTranslationSet);
      status = true;
      return translationSet;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.UPDATE, stopwatch, getMetricSubsystemName(), "updateInternal", status, false);
    }
  }

  @Override
  @Transactional
  public String getVersionUuid(Long id) {
    // Reads straight from the DAO entity and returns the stored version uuid, which changes on
    // each createOrUpdate.
    return getDao().get(id).getVersionUuid();
  }

  private void setRoleMapWithoutVersionUuidUpdate(Long id, RoleMap roleMap)
      throws InsufficientPrivilegesException, ObjectNotFoundException {

    // The base setRoleMap stores the map, and the set's cached translation data is then evicted so
    // later reads rebuild from the new state.
    super.setRoleMap(id, roleMap);
    translationDataCacheManager.removeBySetId(id);
  }

  private Optional<TranslationSet> getCurrentVersion(TranslationSet translationSet) throws InsufficientPrivilegesException, ObjectNotFoundException {
    // A null id means the set has never been saved, which callers treat as a create.
    if (translationSet.getId() == null) {
      return Optional.empty();
    }

    // A null result from get becomes an empty Optional; exceptions from get propagate.
    return Optional.ofNullable(get(translationSet.getId()));
  }

  /**
   * Override the default sufficient privilege check for role map set. Users who are not system administrators must
   * hold the required role in the given role map, directly or through one of their groups.
   */
  @Override
  protected void checkSufficientPrivilegesInRoleMap(RoleMap roleMap, Role requiredRole) throws InsufficientPrivilegesException {
    // System administrators skip the check entirely, including the case where the role map is
    // null.
    if (!scp.get().isSysAdmin()) {
      UserRef userRef = scp.get().getUserRef();

      if (roleMap == null) {
        throw buildInsufficientPrivilegesException(userRef.getUsername(), null);
      } else {
        RoleMapEntry roleMapEntry = roleMap.getEntriesByRole().get(requiredRole);

        // The user's group refs are converted by the binder, and their ids are matched against the
        // role entry's group members.
        Map<Long, GroupRef> kGroupRefs = binder.fromRdbmsGroupRefToK(scp.get().getMemberGroupRefs());

        Set<Long> memberGroupIds = kGroupRefs.values().stream()
            .map(GroupRef::getId)
            .collect(Collectors.toSet());
        // Fails when the required role has no entry at all, or when neither the username nor any
        // member group id is listed in it.
        if (roleMapEntry == null || !roleMapEntry.hasPermissionInRole(userRef.getUsername(), memberGroupIds)) {
          throw buildInsufficientPrivilegesException(userRef.getUsername(), null);
        }
      }
    }
  }

  @Override
  @Transactional
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public ExportData<TranslationSet> updateHistoryForExport(String uuid, Long id)
      throws InsufficientPrivilegesException, ObjectNotFoundException {

    final Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    try {
      // Looks the set up by id through the DAO and validateExists.
      final TranslationSet translationSet = super.validateExists(getDao().get(id), id);
      String versionUuid = translationSet.getVersionUuid();
      // Ensures the current version exists in version history and returns the history list that is
      // exported alongside the set.
      List<DesignObjectVersion> history = designObjectVersionService.createIfNotExists(
           translationSet.getUuid(),
           versionUuid,
           TranslationSet.QNAME);
      RoleMap roleMap = super.getRoleMap(translationSet.getId());

      // Bundles the set, its current version uuid, its history and its role map into one export
      // record.
      ExportData<TranslationSet> exportData = new ExportData<>(translationSet, versionUuid, history, roleMap);
      // The cache is evicted even though this is an export.
      translationDataCacheManager.removeBySetId(id);
      status = true;
      return exportData;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.UPDATE, stopwatch, getMetricSubsystemName(), "updateHistoryForExport", status, false);
    }
  }

  @Override
  @Transactional(readOnly = true)
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public List<Long> getTranslationStringIdsInTranslationSet(String uuid) throws ObjectNotFoundException, InsufficientPrivilegesException {
    // A null uuid throws NullPointerException here, while getByUuid throws
    // IllegalArgumentException for the same input.
    Preconditions.checkNotNull(uuid);
    // Run checks to make sure the user can retrieve the translation strings in the set
    TranslationSet translationSet = validateExists(getDao().getByUuid(uuid), uuid);
    // The viewer-level role is enough to list the string ids.
    ensureSufficientPrivileges(translationSet.getId(), requiredRoleFor(EntityService.Action.get));
    return translationStringService.getIdsByTranslationSetUuid(uuid);
  }

  @Override
  @Transactional(readOnly = true)
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public List<String> getDestinationTranslationSetUuidsForMove(String sourceSetUuid) {
    try {
      // A null source, or a source the user can neither edit nor administer, yields an empty list
      // instead of an exception.
      if (sourceSetUuid != null && hasSufficientPrivilegesForTranslationMovement(sourceSetUuid)) {
        // getByUuid repeats the existence and viewer checks and records its own READ metric.
        TranslationSet sourceTranslationSet = getByUuid(sourceSetUuid);
        // Fetch translation sets with the same primary locale as the source and that are different
        // from the source translation set that the user has EDITOR or ADMIN privileges to.
        return getDao().getTranslationSetUuidsWithDefaultLocaleId(sourceTranslationSet.getDefaultLocale().getId())
            .stream()
            .filter(destinationSetUuid -> !Objects.equals(destinationSetUuid, sourceSetUuid) &&
                hasSufficientPrivilegesForTranslationMovement(destinationSetUuid))
            .collect(Collectors.toList());
      }
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      // Checked exceptions are wrapped so the method can keep a signature without checked
      // exceptions.
      throw new RuntimeException(e);
    }
    return Collections.emptyList();
  }

  private boolean hasSufficientPrivilegesForTranslationMovement(String setUuid) {
    try {
      Long setId = getIdsFromUuids(setUuid).get(setUuid);
      // Admin is tried first and editor only if that fails, because of the short-circuit.
      return checkPrivileges(setId, Roles.TRANSLATION_SET_ADMIN) || checkPrivileges(setId, Roles.TRANSLATION_SET_EDITOR);
    } catch (InsufficientPrivilegesException e) {
      throw new RuntimeException(e);
    }
  }

  private boolean checkPrivileges(Long id, Role role) throws InsufficientPrivilegesException {
    try {
      // Converts the exception-based base check into a boolean so it can be used in filters.
      ensureSufficientPrivileges(id, role);
      return true;
    } catch (InsufficientPrivilegesException e) {
      return false;
    }
  }

  @Override
  @Transactional
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public void setRoleMapAndClearCache(Long id, RoleMap roleMap) throws ObjectNotFoundException, InsufficientPrivilegesException {
    // The public counterpart of setRoleMapWithoutVersionUuidUpdate: the base setRoleMap runs
    // first, and the set's cache entry is evicted only once that succeeds.
    super.setRoleMap(id, roleMap);
    translationDataCacheManager.removeBySetId(id);
  }
}
