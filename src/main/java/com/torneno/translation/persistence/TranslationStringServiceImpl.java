/*
 * Stores translation strings with their translated texts, variables and per-version history rows,
 * and wraps each DAO call in transactions, role checks and timing metrics. Most operations resolve
 * the string or its owning set, check the caller's role on one of them, change rows, and then
 * evict the string from the translation cache. Writes from the editor path also give the owning
 * set a fresh version uuid and append a history snapshot built from the saved string. Deletes
 * remove history, text and variable-history rows in a fixed order. Import paths build their
 * history rows from the variable history of the previous version where it still matches.
 */
package com.torneno.translation.persistence;

import static java.util.stream.Collectors.toSet;

import com.torneno.common.monitoring.Stopwatch;
import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.query.Criteria;
import com.torneno.common.query.Filter;
import com.torneno.common.query.Query;
import com.torneno.common.query.TypedValueFilter;
import com.torneno.common.query.TypedValueLogicalExpression;
import com.torneno.common.query.TypedValueQuery;
import com.torneno.common.service.EntityService;
import com.torneno.common.service.EntityServiceTxImpl;
import com.torneno.core.expr.fn.designer.GenerateUuidFunction;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.core.localization.functions.TranslationVariablesExtractor;
import com.torneno.core.type.CoreTypeLong;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.expr.lor.supplier.TranslationStringVariableData;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.ix.data.RoleUtils;
import com.torneno.monitoring.MdoMetricName;
import com.torneno.monitoring.MdoMetricsCollector;
import com.torneno.monitoring.TranslationSetStats;
import com.torneno.object.ExportData;
import com.torneno.object.locking.DesignObjectLockService;
import com.torneno.object.versions.DesignObjectVersion;
import com.torneno.object.versions.DesignObjectVersionService;
import com.torneno.rdbms.PropertiesSubsetData;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.changelog.SecurityAuditLogger;
import com.torneno.security.user.service.EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.security.user.service.UserService;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.translation.cache.TranslationDataCacheManager;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.refs.Ref;
import com.torneno.type.refs.UserRef;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Entity service for translation strings on top of EntityServiceTxImpl. The inherited get, create,
 * update, validateExists and ensureSufficientPrivileges are called here; this class adds set-level
 * role checks, history bookkeeping and cache eviction.
 */
public class TranslationStringServiceImpl extends EntityServiceTxImpl<TranslationString, TranslationStringDao, Long>
    implements TranslationStringService {
  /**
   * Subsystem label that getMetricSubsystemName hands to each metric this service records.
   */
  public static final String METRIC_SUBSYSTEM = "translationString";
  private final TranslationSetDao translationSetDao;
  private final TranslatedTextDao translatedTextDao;
  private final TranslationStringVariableDao translationStringVariableDao;
  /**
   * History rows, one per saved version of a string, are written, read and deleted through this
   * DAO.
   */
  private final TranslationStringHistoryDao translationStringHistoryDao;
  private final DesignObjectVersionService designObjectVersionService;
  private final UserService userService;
  private final TranslationStringDao translationStringDao;
  private final TranslationStringVariableHistoryDao translationStringVariableHistoryDao;
  /**
   * Cache of translation data. It is evicted by string uuid after edits, by set id when a set's
   * strings are deleted, and completely by deleteAll.
   */
  private final TranslationDataCacheManager translationDataCacheManager;

  /**
   * Injected lazily by field rather than through the constructor. It is used only for set lookups
   * and set updates in the search and move methods.
   */
  @Autowired
  @Lazy
  private TranslationSetService translationSetService;

  /**
   * Every DAO comes from the one TranslationDaos bundle. The string DAO getter is called twice,
   * once for the base class and once for the translationStringDao field.
   */
  public TranslationStringServiceImpl(TranslationDaos translationDaos,
                                     TranslationDataCacheManager translationDataCacheManager,
                                     SecurityContextProvider scp,
                                     KdbRdbmsIdBinder binder,
                                     SecurityAuditLogger securityAuditLogger,
                                     DesignObjectLockService designObjectLockService,
                                     DesignObjectVersionService designObjectVersionService,
                                     MdoMetricsCollector mdoMetricsCollector,
                                     UserService userService) {
    super(translationDaos.getTranslationStringDao(), scp, binder, securityAuditLogger, designObjectLockService, mdoMetricsCollector);
    this.translationSetDao = translationDaos.getTranslationSetDao();
    this.translationStringHistoryDao = translationDaos.getTranslationStringHistoryDao();
    this.translationDataCacheManager = translationDataCacheManager;
    this.designObjectVersionService = designObjectVersionService;
    this.translatedTextDao = translationDaos.getTranslatedTextDao();
    this.translationStringVariableDao = translationDaos.getTranslationStringVariableDao();
    this.translationStringDao =  translationDaos.getTranslationStringDao();
    this.userService = userService;
    this.translationStringVariableHistoryDao = translationDaos.getTranslationStringVariableHistoryDao();
  }

  protected String getMetricSubsystemName() {
    return METRIC_SUBSYSTEM;
  }

  /**
   * Returns the same type id for any object; the argument is never read.
   */
  @Override
  protected Long getTypeId(TranslationString obj) {
    return CoreTypeLong.TRANSLATION_STRING_DESIGN_OBJECT;
  }

  /**
   * The id is passed both as the object id and as the single message argument of the error code.
   */
  protected InsufficientPrivilegesException buildInsufficientPrivilegesException(String username, Object id) {
    return new InsufficientPrivilegesException(username, id,
        ErrorCode.TRANSLATION_SET_NOT_FOUND_INSUFFICIENT_PRIVILEGES, new Object[] {id});
  }

  /**
   * Uses the same error code as the privilege failure, so a missing object and a refused one
   * report one code.
   */
  protected ObjectNotFoundException buildObjectNotFoundException(Object id) {
    return new ObjectNotFoundException(id,
        ErrorCode.TRANSLATION_SET_NOT_FOUND_INSUFFICIENT_PRIVILEGES, new Object[] {id});
  }

  /**
   * Maps each entity action to the set role it needs. Create, setRoleMap and delete need admin,
   * update needs editor, and get and getRoleMap need viewer. Any other action throws
   * IllegalArgumentException. Note that deleteWithoutMetrics asks for the update role, not the
   * delete one.
   */
  public Role requiredRoleFor(EntityService.Action action) {
    switch (action) {
    case create: // fall through
    case setRoleMap: // fall through
    case delete:
      return Roles.TRANSLATION_SET_ADMIN;
    case update:
      return Roles.TRANSLATION_SET_EDITOR;
    case getRoleMap: // fall through
    case get:
      return Roles.TRANSLATION_SET_VIEWER;
    default:
      throw new IllegalArgumentException("Not supported action: " + action.name());
    }
  }

  /**
   * Uses the role set declared on TranslationSet.
   */
  protected ImmutableSet<Role> getAllRoles() {
    return TranslationSet.ALL_ROLES;
  }

  /**
   * Reads the requested columns for a set of string ids. The name column is not fetched with the
   * others. Instead it is removed from the column list and from any sort, and then filled back in
   * from the loaded entities.
   */
  @Transactional
  public PropertiesSubset getColumnsById(Set<Long> ids, PagingInfo pagingInfo, List<String> propertyNames) {
    // The column query works on uuids, so the ids are first turned into uuids.
    Collection<String> translationStringUuids = getDao().getUuidsFromIds(ids.toArray(new Long[ids.size()])).values();
    List<String> filteredPropertyNames = Lists.newArrayList(propertyNames);
    if (propertyNames.contains(ObjectPropertyName.NAME.getBackendPropertyName())) {
      filteredPropertyNames.remove(ObjectPropertyName.NAME.getBackendPropertyName());
    }

    // The caller's paging is kept unless it sorts on name.
    PagingInfo filteredPagingInfo = pagingInfo;

    boolean hasNameSort = pagingInfo.getSort()
        .stream()
        .filter(sortInfo -> sortInfo.getField().equals(ObjectPropertyName.NAME.getBackendPropertyName()))
        .findAny()
        .isPresent();

    // Because name is removed from the fetched columns, a sort on it is dropped as well. An ID
    // sort is appended after the remaining sorts, so the rows come back ordered by id instead of
    // by name.
    if (hasNameSort) {
      List<SortInfo> updatedSortInfo = pagingInfo.getSort()
          .stream()
          .filter(sortInfo -> !sortInfo.getField().equals(ObjectPropertyName.NAME.getBackendPropertyName()))
          .collect(Collectors.toList());

      updatedSortInfo.add(new SortInfo(ObjectPropertyName.ID.getParameterName(), true));

      filteredPagingInfo = new PagingInfo(pagingInfo.getStartIndex(), pagingInfo.getBatchSize(), updatedSortInfo);
    }

    // Fetches every requested column except name, using the adjusted paging.
    PropertiesSubset propertiesSubset =
        getColumnsByUuidWithoutMetrics(new HashSet<>(translationStringUuids), filteredPagingInfo, filteredPropertyNames);

    // The rows only need rebuilding when name was requested. Otherwise the fetched subset is
    // already in its final shape.
    if (!propertyNames.contains(ObjectPropertyName.NAME.getBackendPropertyName())) {
      return propertiesSubset;
    }

    // Rule: when name is requested, id must be requested too. Otherwise indexOfId would be -1 and
    // the array lookup below would throw.
    int indexOfName = propertyNames.indexOf(ObjectPropertyName.NAME.getBackendPropertyName());
    int indexOfId = propertyNames.indexOf(ObjectPropertyName.ID.getBackendPropertyName());
    // Names come from loading every requested entity through the inherited get, keyed by id.
    Map<Long, String> idToNameMap = get(ids).stream().collect(Collectors.toMap(TranslationString::getId, TranslationString::getName));

    // The rebuilt subset keeps the caller's original paging and the full column list, including
    // name.
    PropertiesSubset.PropertiesSubsetBuilder builder = new PropertiesSubset.PropertiesSubsetBuilder(pagingInfo, propertyNames);

    // Widens each fetched row by one slot. Example: propertyNames [id, name, uuid] give
    // indexOfName 1. A fetched row [7, u] is copied to [7, _, u], and slot 1 is filled with the
    // name of id 7. indexOfId indexes the widened row, which follows the caller's column order.
    for (Object[] result : propertiesSubset.getResults()) {
      Object[] actualData = new Object[propertyNames.size()];
      System.arraycopy(result, 0, actualData, 0, indexOfName);
      System.arraycopy(result, indexOfName, actualData, indexOfName + 1, result.length - indexOfName);
      actualData[indexOfName] = idToNameMap.get(actualData[indexOfId]);

      builder.addToResults(Collections.singletonList(actualData));
    }

    // Adding names back changes no row count, so the total count is taken from the fetched subset.
    builder.addToTotalCount(propertiesSubset.getTotalCount());
    builder.setIgnoreCaseForStringCompareTrue();
    return builder.build();
  }

  /**
   * Flag set while query criteria are rewritten, as soon as any filter on the ID field is seen.
   * queryHistoricalStringVersion rejects a query whose criteria never set it.
   */
  private static class IdFilterVisitor {
    private boolean found;

    boolean hasFound() {
      return found;
    }

    void setIsFound() {
      this.found = true;
    }
  }

  /**
   * Runs a query against the history rows. The criteria rewrite and its rules live in
   * queryHistoricalStringVersion.
   */
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public PropertiesSubset queryVersions(Query query) {
    return queryHistoricalStringVersion(query);
  }

  /**
   * Rewrites the query's criteria so that each filter on ID becomes a filter on
   * translationStringId. It checks view rights on each id it meets, then runs the rewritten query
   * against the history DAO. A top-level filter and a logical expression are the only criteria
   * accepted.
   */
  private PropertiesSubset queryHistoricalStringVersion(Query query) {
    Criteria criteria = query.getCriteria();
    PropertiesSubset propertiesSubset = null;

    IdFilterVisitor visitor = new IdFilterVisitor();
    try {
      if (criteria instanceof TypedValueFilter) {
        TypedValueFilter filter = (TypedValueFilter) criteria;
        Filter<TypedValue> updatedFilter = getFilterForVersionQuery(filter, visitor);
        Query newQuery = TypedValueQuery.builder(query).criteria(updatedFilter).build();
        propertiesSubset = translationStringHistoryDao.query(newQuery);
      } else if (criteria instanceof TypedValueLogicalExpression) {
        TypedValueLogicalExpression logicalExpression = (TypedValueLogicalExpression) criteria;
        TypedValueLogicalExpression updatedLogicalExpression =
            (TypedValueLogicalExpression) sanitizeLogicalExpressionForVersionQuery(logicalExpression, visitor);
        Query newQuery = TypedValueQuery.builder(query).criteria(updatedLogicalExpression).build();
        propertiesSubset = translationStringHistoryDao.query(newQuery);
      } else {
        throw new UnsupportedOperationException("Only filters and logical expressions are supported");
      }
    } catch (InsufficientPrivilegesException e) {
      // return an empty result if the caller has insufficient privileges
      return new PropertiesSubset(Collections.emptyList(), 0);
    }

    // This check runs after the query. Criteria with no ID filter throw here. When a privilege
    // check failed, the empty result in the catch block has already returned before this point.
    if (!visitor.hasFound()) {
      throw new IllegalStateException("Filter for queryVersions must contain translation string ID");
    }

    return propertiesSubset;
  }

  /**
   * Only a filter on ID is rewritten. Its value must be a Long, since any other type fails the
   * cast. The caller needs view rights on that string, and the new filter keeps the operator but
   * targets translationStringId. Filters on other fields pass through unchanged.
   */
  private Filter<TypedValue> getFilterForVersionQuery(TypedValueFilter filter, IdFilterVisitor visitor)
      throws InsufficientPrivilegesException {
    if (ObjectPropertyName.ID.getParameterName().equals(filter.getField())) {
      Long translationStringId = (Long) filter.getValue().getValue();
      ensureSufficientPrivileges(translationStringId, requiredRoleFor(Action.get));
      visitor.setIsFound();
      return TypedValueQuery.TypedValueBuilder.FilterOpLiteral.filter("translationStringId", filter.getOperator(),
          new TypedValue(AppianTypeLong.INTEGER, translationStringId));
    }

    return filter;
  }

  /**
   * Walks the criteria tree depth first. Each logical expression is rebuilt with its original
   * operator and its rewritten children, so an ID filter nested at any depth is found and checked.
   * A privilege failure anywhere aborts the whole rewrite.
   */
  private Criteria sanitizeLogicalExpressionForVersionQuery(Criteria criteria, IdFilterVisitor visitor)
      throws InsufficientPrivilegesException {
    if (criteria instanceof TypedValueFilter) {
      return getFilterForVersionQuery((TypedValueFilter) criteria, visitor);
    } else if (criteria instanceof TypedValueLogicalExpression) {
      TypedValueLogicalExpression logicalExpression = (TypedValueLogicalExpression) criteria;
      List<Criteria> conditions = logicalExpression.getConditions();
      List<Criteria> updatedConditions = new ArrayList<>();
      for (Criteria c : conditions) {
        updatedConditions.add(sanitizeLogicalExpressionForVersionQuery(c, visitor));
      }
      return TypedValueQuery.TypedValueBuilder.LogicalOp.operation(logicalExpression.getOperator(), updatedConditions);
    } else {
      throw new IllegalArgumentException("Only filters or logical expressions are supported");
    }
  }

  /**
   * Finds version history by translation string uuid.
   *
   * @param uuids - translation string uuids.
   * @return a mapping of translation string uuid to history.
   */
  public Map<String, List<String>> getVersionHistoryByUuids(Set<String> uuids) {
    return designObjectVersionService.getVersionHistoryByUuid(uuids);
  }

  @Transactional(readOnly = true)
  public Map<String, Long> getIdsFromUuids(String... uuids) {
    return getDao().getIdsFromUuids(uuids);
  }

  /**
   * Steps run in order. Existence is checked before privileges, so an unknown uuid reports not
   * found. externalize runs only after the caller is allowed to see the string. status turns true
   * only on full success, so the finally block also records failed reads.
   */
  @Override
  @Transactional(readOnly = true)
  @RequiresCurrentUserInPrimaryDataSource
  public TranslationString getByUuid(String uuid)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    try {
      Preconditions.checkArgument(uuid != null);
      TranslationString translationString = validateExists(getDao().getByUuid(uuid), uuid);
      ensureSufficientPrivileges(translationString.getId(), requiredRoleFor(Action.get));
      externalize(translationString);
      status = true;
      return translationString;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(), "getByUuid", status,
          false);
    }
  }

  @Override
  @Transactional(readOnly = true)
  public TranslationString getTranslationStringByText(Long translatedTextId) {
    return getDao().getTranslationStringByText(translatedTextId);
  }

  @Override
  @Transactional(readOnly = true)
  public boolean isAllTranslationTextAvailableForPrimaryLocale(Long setId, Long selectedPrimaryLocaleId) {
    return getDao().isAllTranslationTextAvailableForPrimaryLocale(setId, selectedPrimaryLocaleId);
  }

  @Override
  @Transactional(readOnly = true)
  public Map<Long, String> getUuidsFromIds(Long... ids) {
    return getDao().getUuidsFromIds(ids);
  }

  @Transactional(readOnly = true)
  @VisibleForTesting
  public TranslatedText getTranslatedTextById(Long id) {
    return translatedTextDao.get(id);
  }

  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  @VisibleForTesting
  public Long createTranslatedText(TranslatedText translatedText) {
    return translatedTextDao.create(translatedText);
  }

  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  @VisibleForTesting
  public void updateTranslatedText(TranslatedText translatedText) {
    translatedTextDao.update(translatedText);
  }

  @Transactional
  public void deleteTranslatedText(Long id) {
    translatedTextDao.delete(id);
  }

  @Transactional
  @VisibleForTesting
  public void deleteAllTranslatedText() {
    translatedTextDao.deleteAll();
  }

  /**
   * Searches across every set that translationSetService.getTranslationSets returns. The set
   * filtering and the search itself are done in searchTranslatedTextByInputAndLocalesAndSets.
   */
  @Override
  @Transactional(readOnly = true)
  public List<TranslatedText> searchTranslatedTextByInputAndLocales(
      String inputText, List<TranslationLocale> locales, int batchSize) {
    List<TranslationSet> translationSets =
        translationSetService.getTranslationSets();

    return searchTranslatedTextByInputAndLocalesAndSets(
        inputText, locales, translationSets, batchSize);
  }

  /**
   * Keeps only the sets that enable an equivalent of every requested locale. Example: locales [a,
   * b] keep a set enabling a, b and c, but drop a set enabling only a. An empty locale list
   * matches every set, because allMatch over no elements is true.
   */
  @Override
  @Transactional(readOnly = true)
  public List<TranslatedText> searchTranslatedTextByInputAndLocalesAndSets(
      String inputText, List<TranslationLocale> locales, List<TranslationSet> translationSets, int batchSize) {
    List<TranslationSet> translationSetsHasUserLocaleAsEnabledLocales = translationSets.stream()
        .filter(translationSet -> locales.stream()
        .allMatch(userLocale -> translationSet.getEnabledLocales().stream()
        .anyMatch(userLocale::equivalentTo)))
        .collect(Collectors.toList());

    // With no matching set, the DAO is not called at all.
    if (translationSetsHasUserLocaleAsEnabledLocales.isEmpty()) {
      return Collections.emptyList();
    }

    return translationStringDao.searchTranslatedTextByInputAndLocales(
        inputText, translationSetsHasUserLocaleAsEnabledLocales, locales, batchSize);
  }

  /**
   * Creates the string when its uuid has no stored row, and updates it otherwise. Either way the
   * string gets a fresh version uuid, the owning set gets a new version uuid plus the string's
   * audit info, and a history row is appended.
   */
  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public Long createOrUpdate(TranslationString translationString)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    boolean isNew = true;
    try {
      // A null uuid, or a uuid with no stored row, means create.
      Optional<TranslationString> currentTranslationString = getCurrentVersion(translationString);
      translationString.setVersionUuid(GenerateUuidFunction.generateUuid());
      // The set named in the request is looked up even on update. On update it is replaced by the
      // stored string's own set.
      TranslationSet set = translationSetDao.getByUuid(translationString.getTranslationSet().getUuid());
      if (currentTranslationString.isPresent()) {
        set = currentTranslationString.get().getTranslationSet();
      } else {
        if (set == null) {
          throw buildObjectNotFoundException(translationString.getTranslationSet().getUuid());
        }
        // A new string must not carry an id. An id whose uuid has no stored row is reported as a
        // missing string.
        if (translationString.getId() != null) {
          throw new ObjectNotFoundException(translationString.getUuid(),
              ErrorCode.TRANSLATION_STRING_NOT_FOUND_INSUFFICIENT_PRIVILEGES,
              new Object[]{translationString.getUuid()});
        }
      }
      // Writes need editor rights on the set, for both create and update.
      ensureSufficientPrivilegesForSet(set.getId(), requiredRoleFor(Action.update));
      TranslationSet finalSet = set;
      // The text for the set's default locale, matched by locale id, must exist and be non-blank.
      // Otherwise the call fails before anything is written.
      Optional<TranslatedText> defaultLocaleValue = translationString.getTranslatedTexts().stream()
          .filter(translatedText -> finalSet.getDefaultLocale().getId().equals(translatedText.getTranslationLocale().getId()))
          .findFirst();
      if (!defaultLocaleValue.isPresent() || Strings.isBlank(defaultLocaleValue.get().getTranslatedText())) {
        throw new AppianRuntimeException(ErrorCode.PRIMARY_TRANSLATED_TEXT_NOT_EMPTY_OR_CONTAINS_WHITESPACES);
      }
      if (currentTranslationString.isPresent()) {
        isNew = false;
        TranslationString currentString = currentTranslationString.get();
        // A string cannot change sets through this path. A differing set uuid fails with the move
        // error code.
        if (!currentString.getTranslationSetUuid().equals(translationString.getTranslationSetUuid())) {
          throw new AppianRuntimeException(ErrorCode.TRANSLATION_UNABLE_TO_MOVE_FAILURE);
        }
        translationString = updateTranslationString(translationString, currentString);
      } else {
        // New strings are read back after creation, so the set's audit info and the history row
        // use the stored state.
        Long id = createWithoutMetrics(translationString);
        translationString = getDao().get(id);
      }
      set = finalSet;
      // On every successful write through this method, the set gets a new version uuid and takes
      // the string's audit info.
      set.setVersionUuid(GenerateUuidFunction.generateUuid());
      set.setAuditInfo(translationString.getAuditInfo());
      translationSetDao.updateSetVersionUuidAndAuditInfo(set);
      this.createTranslationStringHistory(translationString);
      status = true;
    } finally {
      // The metric is CREATE unless the update branch was reached.
      mdoMetricsCollector.recordMetric(
          isNew ?  MdoMetricName.CREATE : MdoMetricName.UPDATE,
          stopwatch,
          getMetricSubsystemName(),
          "createOrUpdate",
          status,
          false);
    }
    return translationString.getId();
  }

  /**
   * Bulk create into one set. It checks editor rights on the given set, creates the strings in one
   * batch and reloads them. It then gives the set a new version uuid and writes one history row
   * per string.
   */
  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public List<Long> createAll(List<TranslationString> translationStrings, TranslationSet translationSet)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
    Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    try {
      ensureSufficientPrivilegesForSet(translationSet.getId(), requiredRoleFor(Action.update));
      List<Long> stringIds = getDao().createAll(translationStrings);
      List<TranslationString> translationStringList = getDao().get(new HashSet(stringIds));
      translationSet.setVersionUuid(GenerateUuidFunction.generateUuid());
      // Precondition: translationStrings must not be empty. The audit info is taken from the last
      // reloaded string, and get(-1) would throw.
      translationSet.setAuditInfo(translationStringList.get(translationStringList.size() - 1).getAuditInfo());
      translationSetDao.updateSetVersionUuidAndAuditInfo(translationSet);
      createAllVersionInHistory(translationStringList);
      status = true;
      return stringIds;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.CREATE, stopwatch, getMetricSubsystemName(),
          "createAll", status, true);
    }
  }

  /**
   * Returns empty for a null uuid or for a uuid with no stored row. createOrUpdate reads empty as
   * create.
   */
  private Optional<TranslationString> getCurrentVersion(TranslationString translationString) {
    if (translationString.getUuid() == null) {
      return Optional.empty();
    } else {
      return Optional.ofNullable(getDao().getByUuid(translationString.getUuid()));
    }
  }

  /**
   * Same steps as getByUuid with no role check. Existence is still enforced before externalize.
   */
  @Transactional(readOnly = true)
  public TranslationString getByUuidWithoutPermissionCheck(String uuid)
      throws ObjectNotFoundException {
    Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    try {
      Preconditions.checkArgument(uuid != null);
      TranslationString translationString = validateExists(getDao().getByUuid(uuid), uuid);
      externalize(translationString);
      status = true;
      return translationString;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(),
          "getByUuidWithoutPermissionCheck", status, false);
    }
  }

  /**
   * Resolves the set uuid to an id and treats an unknown set as not found. It checks view rights
   * on the set, then externalizes each string the set owns.
   */
  @Override
  @Transactional(readOnly = true)
  @RequiresCurrentUserInPrimaryDataSource
  public List<TranslationString> getByTranslationSetUuid(String translationSetUuid)
      throws ObjectNotFoundException, InsufficientPrivilegesException {
    Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    try {
      Preconditions.checkArgument(translationSetUuid != null);
      Long translationSetId = translationSetDao.getIdsFromUuids(translationSetUuid).get(translationSetUuid);

      if (null == translationSetId) {
        throw new ObjectNotFoundException(translationSetUuid,
            ErrorCode.TRANSLATION_SET_NOT_FOUND_INSUFFICIENT_PRIVILEGES,
            new Object[]{translationSetUuid});
      }

      ensureSufficientPrivilegesForSet(translationSetId, requiredRoleFor(Action.get));
      List<TranslationString> translationStrings = getDao().getByTranslationSetId(translationSetId);

      if (translationStrings.size() == 0) {
        return translationStrings;
      }

      translationStrings.forEach(translationString -> externalize(translationString));
      status = true;
      return translationStrings;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(),
          "getByTranslationSetUuid", status, false);
    }
  }

  /**
   * Same set lookup and set check as getByTranslationSetUuid. It returns ids only and has no
   * externalize step.
   */
  @Override
  @Transactional(readOnly = true)
  @RequiresCurrentUserInPrimaryDataSource
  public List<Long> getIdsByTranslationSetUuid(String translationSetUuid)
          throws ObjectNotFoundException, InsufficientPrivilegesException {
    Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    try {
      Preconditions.checkArgument(translationSetUuid != null);
      Long translationSetId = translationSetDao.getIdsFromUuids(translationSetUuid).get(translationSetUuid);

      if (null == translationSetId) {
        throw new ObjectNotFoundException(translationSetUuid,
            ErrorCode.TRANSLATION_SET_NOT_FOUND_INSUFFICIENT_PRIVILEGES,
            new Object[]{translationSetUuid});
      }

      ensureSufficientPrivilegesForSet(translationSetId, requiredRoleFor(Action.get));
      List<Long> translationStringIds = getDao().getIdsByTranslationSetId(translationSetId);

      if (translationStringIds.size() == 0) {
        return translationStringIds;
      }
      status = true;
      return translationStringIds;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(),
          "getIdsByTranslationSetUuid", status, false);
    }
  }

  /**
   * Loads the set entity by id and hands it to the DAO. No role check is made here.
   */
  @Transactional(readOnly = true)
  @RequiresCurrentUserInPrimaryDataSource
  public PropertiesSubsetData getDuplicateTranslationStringsByTextAndSetId(
      String translatedText, Long translationSetId, String translationStringUuid) {
    TranslationSet translationSet = translationSetDao.get(translationSetId);
    return getDao()
        .getDuplicateTranslationStringsByTextAndSetId(translatedText, translationSet, translationStringUuid);
  }

  /**
   * Counting form of the lookup above, with the same set load and no role check.
   */
  @Transactional(readOnly = true)
  @RequiresCurrentUserInPrimaryDataSource
  public int getDuplicateTranslationStringsCountByTextAndSetId(
      String translatedText, Long translationSetId, String translationStringUuid) {
    TranslationSet translationSet = translationSetDao.get(translationSetId);
    return getDao()
        .getDuplicateTranslationStringsCountByTextAndSetId(translatedText, translationSet, translationStringUuid);
  }

  /**
   * Runs a paged, filtered query over a set's strings. It checks view rights on the set and turns
   * last-modifier usernames into user ids. It re-queries from an earlier page when the start index
   * is past the end, and swaps modifier ids for usernames when that column is requested.
   */
  @Override
  @Transactional(readOnly = true)
  @RequiresCurrentUserInPrimaryDataSource
  public PropertiesSubsetData getByTranslationSetUuidQuery(TranslationStringQuery translationStringQuery)
      throws ObjectNotFoundException, InsufficientPrivilegesException {
    Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    try {
      TranslationSet translationSet = translationSetDao.getByUuid(
          translationStringQuery.getTranslationSetUuid());

      if (translationSet == null) {
        throw buildObjectNotFoundException(translationStringQuery.getTranslationSetUuid());
      }

      ensureSufficientPrivilegesForSet(translationSet.getId(), requiredRoleFor(Action.get));


      // An empty username list leaves the user filter empty.
      Set<Long> filterUserIds = Collections.EMPTY_SET;
      if (!translationStringQuery.getLastModifiedUsernames().isEmpty()) {
        // Usernames are resolved through ensureUsersExistYieldingExistingUsers. Only the ids of
        // the users it returns go into the filter.
        Map<String, UserRef> stringUserRefMap = userService.ensureUsersExistYieldingExistingUsers(
            translationStringQuery.getLastModifiedUsernames());
        filterUserIds = stringUserRefMap.values().stream()
            .map(Ref::getId).collect(Collectors.toSet());
      }

      TranslationStringDaoQueryImpl translationStringDaoQuery = new TranslationStringDaoQueryImpl(
          translationStringQuery, translationSet.getId(), filterUserIds);

      PropertiesSubsetData propertiesSubsetData = getDao().getByTranslationSetIdQuery(translationStringDaoQuery);

      int dataTotalCount = propertiesSubsetData.getTotalCount();
      // With no matching rows, the result is returned as is and the paging correction is skipped.
      if (dataTotalCount == 0) {
        return propertiesSubsetData;
      }

      int startIndex = translationStringDaoQuery.getPagingInfo().getStartIndex();
      // Example: total 25, batch 10, start 40 meets both conditions. The loop steps back from 40
      // to 30 to 20 and stops, since 20 is not past 25, and the query runs again from 20. A start
      // at or below the batch size is never moved.
      if (startIndex >= dataTotalCount && startIndex > translationStringDaoQuery.getPagingInfo().getBatchSize()) {
        int currentStartIndex = startIndex;
        while (currentStartIndex > dataTotalCount) {
          PagingInfo pagingInfo = translationStringDaoQuery.getPagingInfo();
          translationStringDaoQuery.setPagingInfo(new PagingInfo(
              pagingInfo.getStartIndex() - pagingInfo.getBatchSize(),
              pagingInfo.getBatchSize(),
              pagingInfo.getSort()));
          currentStartIndex = translationStringDaoQuery.getPagingInfo().getStartIndex();
        }

        propertiesSubsetData = getDao().getByTranslationSetIdQuery(translationStringDaoQuery);
      }

      // Without the MODIFIER column, the DAO rows are already final.
      if (!translationStringDaoQuery.getProperties().contains(TranslationStringProperty.MODIFIER)) {
        return propertiesSubsetData;
      }

      int modifierIndex = translationStringDaoQuery.getProperties().indexOf(TranslationStringProperty.MODIFIER);

      // Modifier cells hold user ids. All distinct ids are resolved in one call, and each cell is
      // replaced by its username.
      List<Long> userIds = propertiesSubsetData.getColumnValuesByIndex(modifierIndex);
      Map<Long, String> usernamesFromIds = userService.getUsernamesFromIds(ImmutableSet.copyOf(userIds));

      // The row arrays are changed in place. They are then wrapped in a new PropertiesSubset that
      // keeps the original total count.
      List<Object[]> mutableData = Lists.newArrayList(propertiesSubsetData.getResults());
      for (Object[] data : mutableData) {
        data[modifierIndex] = usernamesFromIds.get(data[modifierIndex]);
      }

      return new PropertiesSubset(mutableData, propertiesSubsetData.getTotalCount());
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(),
          "getByTranslationSetUuidQueryRawSql", status, false);
    }
  }

  /**
   * Drops every translated text whose value is blank and stores the filtered set back on the
   * entity. The same entity is also returned.
   */
  private TranslationString removeEmptyValuefromTranslationText(TranslationString entityToUpdate) {
    Set<TranslatedText> translatedTextsWithoutBlankText = entityToUpdate.getTranslatedTexts().stream()
        .filter(translatedText -> !Strings.isBlank(translatedText.getTranslatedText()))
        .collect(toSet());
    entityToUpdate.setTranslatedTexts(translatedTextsWithoutBlankText);
    return entityToUpdate;
  }

  /**
   * Blank texts are removed before persistence. The entity goes through internalize before the DAO
   * create and through externalize after it.
   */
  @Override
  protected Long createWithoutMetrics(TranslationString entity) {
    removeEmptyValuefromTranslationText(entity);
    internalize(entity);
    Long id = getDao().create(entity);
    externalize(entity);
    return id;
  }

  /**
   * Prepares an incoming string for update against the stored one, then evicts the stored string's
   * cache entry and saves the incoming string without a metric.
   */
  private TranslationString updateTranslationString(TranslationString entityToUpdate,
      TranslationString currentTranslationString) throws InsufficientPrivilegesException {
    // A text keeps its incoming id only if the stored string has a text with the same value and
    // locale id. Any changed or new text gets a null id, so it is saved as a new row. Blank texts
    // are dropped after this step. Example: stored en Hi; an incoming en Hi keeps its id, while an
    // incoming en Hello loses it.
    Set<TranslatedText> updatedTranslatedTextSet = entityToUpdate.getTranslatedTexts()
        .stream()
        .map(translatedText -> {
          boolean isExisting = currentTranslationString.getTranslatedTexts().stream()
              .anyMatch(currentTsText -> currentTsText.getTranslatedText().equals(translatedText.getTranslatedText())
                  && currentTsText.getTranslationLocale().getId().equals(translatedText.getTranslationLocale().getId()));
          if (!isExisting) {
            translatedText.setId(null);
          }
          return translatedText;
        })
        .filter(translatedText -> !Strings.isBlank(translatedText.getTranslatedText()))
        .collect(toSet());
    // A variable with a uuid takes the id of the stored variable with that uuid. A variable
    // without a uuid, or with an unknown one, keeps its incoming id.
    Set<TranslationStringVariable> updatedVariableSet = entityToUpdate.getTranslationStringVariables()
        .stream()
        .map(translationStringVariable -> {
          if (!Strings.isNullOrEmpty(translationStringVariable.getUuid())) {
            currentTranslationString.getTranslationStringVariables().stream()
                .filter(currentStringVariable ->
                    currentStringVariable.getUuid().equals(translationStringVariable.getUuid()))
                .findFirst()
                .ifPresent(stringVariable -> translationStringVariable.setId(stringVariable.getId()));
          }
          return translationStringVariable;
        })
        .collect(toSet());
    entityToUpdate.setTranslationStringVariables(updatedVariableSet);
    entityToUpdate.setTranslatedTexts(updatedTranslatedTextSet);
    // Audit info is copied from the stored string, not from the request.
    entityToUpdate.setAuditInfo(currentTranslationString.getAuditInfo());
    clearStringAndVariableCache(currentTranslationString);
    return updateWithoutMetrics(entityToUpdate);
  }

  /**
   * Builds a history snapshot of the string as passed in, persists it, and returns the history row
   * id.
   */
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public Long createTranslationStringHistory(TranslationString translationString) {
    TranslationStringHistory translationStringHistory =
        createTranslationStringHistoryFromTranslationString(translationString);
    return translationStringHistoryDao.create(translationStringHistory);
  }

  /**
   * One history row per string, all written in a single createAll call.
   */
  private void createAllVersionInHistory(List<TranslationString> translationStringsList) {
    List<TranslationStringHistory> translationStringHistoryList = translationStringsList.stream().
                                    map(this::createTranslationStringHistoryFromTranslationString).collect(Collectors.toList());
    translationStringHistoryDao.createAll(translationStringHistoryList);
  }

  /**
   * Each variable reuses the history entry that the variable-history DAO finds for it. When none
   * is found, a new entry is made from the variable's uuid and name.
   */
  private TranslationStringHistory createTranslationStringHistoryFromTranslationString(TranslationString translationString) {
    TranslationStringHistory translationStringHistory = new TranslationStringHistory(translationString);
    Set<TranslationStringVariableHistory> variableHistories =
        translationString.getTranslationStringVariables().stream().map(stringVariable -> {
          TranslationStringVariableHistory variableHistory =
              translationStringVariableHistoryDao.getTranslationStringVariableHistory(stringVariable);
          return variableHistory != null ?
              variableHistory : new TranslationStringVariableHistory(stringVariable.getUuid(), stringVariable.getName());
        }).collect(toSet());
    translationStringHistory.setTranslationStringVariablesHistory(variableHistories);
    return translationStringHistory;
  }

  /**
   * With no previous history, every current variable gets a new history entry built from its uuid
   * and name. With a previous history, its variable history set is copied as is, and the string's
   * current variables are not read.
   */
  private TranslationStringHistory createTranslationStringHistoryForImport(TranslationString translationString,
      TranslationStringHistory latestTranslationStringHistory) {
    TranslationStringHistory translationStringHistory = new TranslationStringHistory(translationString);

    Set<TranslationStringVariableHistory> variableHistories = latestTranslationStringHistory == null
        ? translationString.getTranslationStringVariables().stream()
              .map(stringVariable ->
                  new TranslationStringVariableHistory(stringVariable.getUuid(), stringVariable.getName())).collect(toSet())
        : latestTranslationStringHistory.getTranslationStringVariablesHistory().stream()
              .collect(toSet());
    translationStringHistory.setTranslationStringVariablesHistory(variableHistories);
    return translationStringHistory;
  }

  /**
   * Ids of historical texts and variable histories are read while the history rows still exist.
   * Then the history rows, the string, those texts and those variable histories are deleted, in
   * that order.
   */
  @Override
  // The history rows are deleted before deleteWithoutMetrics checks the role, so a refused delete
  // (a checked exception) must roll them back too.
  @Transactional(rollbackFor = Exception.class)
  @RequiresCurrentUserInPrimaryDataSource
  public void delete(Long id)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    try {
      TranslationString translationString = get(id);
      Set<Long> textIdsToDelete = translationStringHistoryDao.getTranslatedTextIdsInHistoricalVersionsGivenTranslationStringIds(
          ImmutableList.of(id));
      Set<Long> variableIds = translationStringHistoryDao.getTSVariableHistoryIdsInGivenTranslationStringIds(ImmutableList.of(id));
      translationStringHistoryDao.deleteByStringIds(ImmutableList.of(id));
      deleteWithoutMetrics(id);
      translatedTextDao.delete(textIdsToDelete);
      translationStringVariableHistoryDao.delete(variableIds);
      // The set refresh, the cache eviction and the design-object version removal run only when
      // the inherited get returned a string.
      if (translationString != null) {
        // The owning set is read and written back unchanged through the set DAO.
        translationSetDao.update(translationSetDao.get(translationString.getTranslationSet().getId()));
        clearStringAndVariableCache(translationString);
        designObjectVersionService.deleteByObjectUuid(translationString.getUuid());
      }
      status = true;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.DELETE, stopwatch, getMetricSubsystemName(), "delete", status,
          false);
    }
  }

  /**
   * Delegates straight to deleteAll.
   */
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  @VisibleForTesting
  public void deleteAllNonSystem() {
    deleteAll();
  }

  /**
   * Clears the whole cache first. It then empties history, strings, texts and variable histories,
   * in the same order that delete uses for one string.
   */
  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  @VisibleForTesting
  public void deleteAll() {
    Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    try {
      translationDataCacheManager.clearAll();
      translationStringHistoryDao.deleteAll();
      deleteAllWithoutMetrics();
      translatedTextDao.deleteAll();
      translationStringVariableHistoryDao.deleteAll();
      status = true;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.DELETE, stopwatch, getMetricSubsystemName(), "deleteAll", status,
          true);
    }
  }

  /**
   * Removes every string of a set. This method makes no role check and records no metric. Cache
   * entries for the set are removed first.
   */
  @Override
  @Transactional
  public void deleteByTranslationSetId(Long translationSetId) {
    translationDataCacheManager.removeBySetId(translationSetId);
    // Ids of texts and variable histories are collected before any delete, because both lookups
    // read the history rows that are removed on the next step.
    List<Long> stringIdsThatWillBeDeleted = getDao().getIdsByTranslationSetId(translationSetId);
    Set<Long> textIdsToDelete = translationStringHistoryDao
        .getTranslatedTextIdsInHistoricalVersionsGivenTranslationStringIds(stringIdsThatWillBeDeleted);
    Set<Long> variableIdsThatWillBeDeleted = translationStringHistoryDao
        .getTSVariableHistoryIdsInGivenTranslationStringIds(stringIdsThatWillBeDeleted);
    translationStringHistoryDao.deleteByStringIds(stringIdsThatWillBeDeleted);
    // Live variables are removed here by string id, a step that delete does not have.
    translationStringVariableDao.deleteByTranslationStringIds(stringIdsThatWillBeDeleted);
    translationStringVariableHistoryDao.delete(variableIdsThatWillBeDeleted);
    getDao().deleteByTranslationSetId(translationSetId);
    translatedTextDao.delete(textIdsToDelete);
  }

  /**
   * Evicts the cache entry keyed by the string's uuid.
   */
  private void clearStringAndVariableCache(TranslationString translationString) {
    translationDataCacheManager
        .removeByStringUuid(translationString.getUuid());
  }

  /**
   * Reads the string under a row lock and records its current version uuid as a design-object
   * version if it is not already recorded. It returns the string together with that version and
   * the full version list for export. No role check is made here.
   */
  @RequiresCurrentUserInPrimaryDataSource
  @Transactional
  public ExportData<TranslationString> updateHistoryForExport(String uuid, Long id)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    try {
      // getWithLock locks the row while the export version is recorded.
      TranslationString translationString = validateExists(getDao().getWithLock(id), id);
      String versionUuid = translationString.getVersionUuid();
      List<DesignObjectVersion> history =
          designObjectVersionService.createIfNotExists(translationString.getUuid(), versionUuid, TranslationString.QNAME);

      ExportData<TranslationString> exportData = new ExportData<>(translationString, versionUuid, history, null);
      clearStringAndVariableCache(translationString);
      status = true;
      return exportData;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.UPDATE, stopwatch, getMetricSubsystemName(), "updateHistoryForExport",
          status, false);
    }
  }

  /**
   * Authorizes against the imported role set instead of stored roles. A null or empty set becomes
   * a null role map, and admin rights are required in it. A missing version uuid is generated
   * before the inherited create runs. The history row gets new variable history entries built from
   * the string's variables.
   */
  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public Long createForImport(TranslationString translationString, List<DesignObjectVersion> history,
      Set<com.torneno.suiteapi.common.Role> roleSet, ServiceContext sc)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    Stopwatch stopwatch = new Stopwatch();
    boolean success = false;
    try {
      RoleMap roleMap = CollectionUtils.isEmpty(roleSet) ? null : RoleUtils.toRoleMap(roleSet);
      checkSufficientPrivilegesInRoleMap(roleMap, Roles.TRANSLATION_SET_ADMIN);

      if (Strings.isNullOrEmpty(translationString.getVersionUuid())) {
        translationString.setVersionUuid(GenerateUuidFunction.generateUuid());
      }

      Long translationStringId = create(translationString);
      // The imported version list is written with createDistinctVersions.
      designObjectVersionService.createDistinctVersions(history);
      TranslationStringHistory translationStringHistory = createTranslationStringHistoryForImport(translationString, null);
      translationStringHistoryDao.create(translationStringHistory);
      success = true;
      return translationStringId;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.CREATE, stopwatch, getMetricSubsystemName(), "createForImport",
          success, false);
    }
  }

  /**
   * Applies an imported version to an existing string, found by id under a row lock, with no role
   * check here. It fills missing uuids, updates through updateInternal, records the imported
   * versions and appends a history row.
   */
  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public Long updateForImport(TranslationString updatedTranslationString, List<DesignObjectVersion> history,
      Set<com.torneno.suiteapi.common.Role> roleSet, ServiceContext sc)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    Stopwatch stopwatch = new Stopwatch();
    boolean success = false;
    try {
      Long translationStringId = updatedTranslationString.getId();
      getDao().lock(translationStringId);

      if (Strings.isNullOrEmpty(updatedTranslationString.getUuid())) {
        updatedTranslationString.setUuid(GenerateUuidFunction.generateUuid());
      }

      if (Strings.isNullOrEmpty(updatedTranslationString.getVersionUuid())) {
        updatedTranslationString.setVersionUuid(GenerateUuidFunction.generateUuid());
      }

      TranslationString existingTranslationString = getDao().get(translationStringId);
      // The previous version uuid is read before updateInternal saves the new one, because it is
      // the key for finding the last history row.
      String previousVersionUuid = existingTranslationString.getVersionUuid();
      updatedTranslationString = updateInternal(existingTranslationString, updatedTranslationString);

      designObjectVersionService.createDistinctVersions(history);
      Set<TranslationStringVariableHistory> variableHistoriesToUpdate = new HashSet<>();
      List<TranslationStringHistory> translationStringHistorys = translationStringHistoryDao.getTranslationStringHistoryFromVersionUuid(Arrays.asList(previousVersionUuid));
      TranslationStringHistory variableOnlyHistory = new TranslationStringHistory();
      TranslationStringHistory translationStringHistoryToUpdate = new TranslationStringHistory();
      // With a previous history row, each current variable reuses that row's history entry when
      // both uuid and name match, and gets a new entry otherwise, so a rename makes a new entry.
      // The result is placed in a history object used only to carry the variable set, which
      // createTranslationStringHistoryForImport copies.
      if (translationStringHistorys != null && translationStringHistorys.size() > 0) {
        variableHistoriesToUpdate = updatedTranslationString.getTranslationStringVariables()
            .stream().map(variable -> {
              Optional<TranslationStringVariableHistory> noChangeVariableHistory =
                  translationStringHistorys.get(0).getTranslationStringVariablesHistory().stream()
                      .filter(existingVariableHistory -> existingVariableHistory.getUuid().equals(variable.getUuid()) &&
                          existingVariableHistory.getName().equals(variable.getName()))
                      .findFirst();
              return noChangeVariableHistory.isPresent() ? noChangeVariableHistory.get() :
                  new TranslationStringVariableHistory(variable.getUuid(), variable.getName());
            })
            .collect(toSet());
        variableOnlyHistory.setTranslationStringVariablesHistory(variableHistoriesToUpdate);
        translationStringHistoryToUpdate = createTranslationStringHistoryForImport(updatedTranslationString, variableOnlyHistory);
      } else {
        // With no previous history row, all variables get new history entries.
        translationStringHistoryToUpdate = createTranslationStringHistoryForImport(updatedTranslationString, null);
      }
      translationStringHistoryDao.create(translationStringHistoryToUpdate);
      // Eviction uses the stored string's uuid.
      clearStringAndVariableCache(existingTranslationString);
      success = true;
      return translationStringId;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.UPDATE, stopwatch, getMetricSubsystemName(), "updateForImport",
          success, false);
    }
  }

  /**
   * Copies ids from the stored string onto the matching parts of the incoming one. It then saves
   * through the inherited update and records its own UPDATE metric.
   */
  private TranslationString updateInternal(TranslationString currentVersion, TranslationString updatedVersion)
      throws InsufficientPrivilegesException {
    Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    try {
      // A missing uuid falls back to the stored one.
      if (Strings.isNullOrEmpty(updatedVersion.getUuid())) {
        updatedVersion.setUuid(currentVersion.getUuid());
      }
      Set<TranslationStringVariable> updatedTranslationVariables =
          updatedVersion.getTranslationStringVariables().stream().map(translationStringVariable -> {
            // Variables are matched by uuid alone; a match copies the stored id.
            currentVersion.getTranslationStringVariables().stream().forEach(currentTsVariable -> {
              if (currentTsVariable.getUuid().equals(translationStringVariable.getUuid())) {
                translationStringVariable.setId(currentTsVariable.getId());
              }
            });
            return translationStringVariable;
          }).collect(toSet());
      // Rule: the stored string may hold at most one text per locale id, because toMap throws
      // IllegalStateException on a repeated key.
      Map<Long, TranslatedText> currentTranslatedTextsMap = currentVersion.getTranslatedTexts().stream()
          .collect(Collectors.toMap(tsText -> tsText.getTranslationLocale().getId(), tsText -> tsText));
      Set<TranslatedText> updatedTranslatedText =
          updatedVersion.getTranslatedTexts().stream().map(translatedText -> {
            // A text takes the stored id only when both its locale and its value match. Unlike in
            // updateTranslationString, an unmatched text keeps whatever id it arrived with.
            // Example: stored en Hi has id 5; an incoming en Hi gets id 5, while an incoming en
            // Hey keeps its own id.
            TranslatedText currentTsText = currentTranslatedTextsMap.get(translatedText.getTranslationLocale().getId());
            if (currentTsText != null && currentTsText.getTranslatedText().equals(translatedText.getTranslatedText())) {
              translatedText.setId(currentTsText.getId());
            }
            return translatedText;
          }).collect(toSet());
      updatedVersion.setTranslationStringVariables(updatedTranslationVariables);
      updatedVersion.setTranslatedTexts(updatedTranslatedText);
      TranslationString translationString = update(updatedVersion);
      status = true;
      return translationString;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.UPDATE, stopwatch, getMetricSubsystemName(), "updateInternal",
          status, false);
    }
  }

  /**
   * Reads the current version uuid of a string by id, with no role check.
   */
  @Transactional
  public String getVersionUuid(Long id) {
    Stopwatch stopwatch = new Stopwatch();
    boolean success = false;
    try {
      String versionUuid = getDao().get(id).getVersionUuid();
      success = true;
      return versionUuid;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(), "getVersionUuid",
          success, false);
    }
  }

  /**
   * Version 0 or below returns the live string through getByUuid. A positive version reads the
   * history row numbered version minus one, so version 3 reads history version 2. The rebuilt
   * string is checked for existence, and the caller needs view rights on its string id before it
   * is externalized.
   */
  @Override
  @Transactional(readOnly = true)
  @RequiresCurrentUserInPrimaryDataSource
  public TranslationString getTranslationStringByUuidAndVersion(String uuid, Integer version)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    Preconditions.checkNotNull(uuid);
    Preconditions.checkNotNull(version);
    TranslationString translationString = null;
    if (version > 0) {
      translationString = validateExists(
          getTranslationStringfromTranslationStringHistory(
              translationStringHistoryDao.getTranslationStringHistoryByUuidAndVersion(uuid, version-1)), uuid);
      ensureSufficientPrivileges(translationString.getId(), requiredRoleFor(Action.get));
      externalize(translationString);
    } else {
      translationString = getByUuid(uuid);
    }
    return translationString;
  }

  /**
   * Only the first history row's string id is checked for view rights. An empty list is returned
   * with no check.
   */
  @Transactional(readOnly = true)
  @RequiresCurrentUserInPrimaryDataSource
  public List<TranslationStringHistory> getTranslationStringHistoryFromTranslationStringByUuid(String uuid)
      throws InsufficientPrivilegesException {
    Preconditions.checkNotNull(uuid);
    List<TranslationStringHistory> translationStringHistory = translationStringHistoryDao.getTranslationStringHistoryFromTranslationStringByUuid(uuid);
    if (!translationStringHistory.isEmpty()) {
      ensureSufficientPrivileges(translationStringHistory.get(0).getTranslationStringId(), requiredRoleFor(Action.get));
    }
    return translationStringHistory;
  }

  /**
   * Rebuilds a TranslationString from a history row. Bean properties are copied first. Then the id
   * is set to the live string id rather than the history row id, and texts, audit info, set and
   * variables are set explicitly. Variables are rebuilt from history entries and carry the history
   * entry ids.
   */
  private TranslationString getTranslationStringfromTranslationStringHistory(
      TranslationStringHistory translationStringHistory) {
    TranslationString translationString = new TranslationString();
    BeanUtils.copyProperties(translationStringHistory, translationString);
    translationString.setId(translationStringHistory.getTranslationStringId());
    translationString.setTranslatedTexts(translationStringHistory.getTranslatedTexts());
    translationString.setAuditInfo(translationStringHistory.getAuditInfo());
    TranslationSet translationSet = translationStringHistory.getTranslationSet();
    // The set is passed to translationSetDao.evict before it is attached to the rebuilt string.
    translationSetDao.evict(translationSet);
    translationString.setTranslationSet(translationSet);
    Set<TranslationStringVariable> stringVariables = translationStringHistory.getTranslationStringVariablesHistory()
        .stream().map(variableHistory -> {
          TranslationStringVariable variable =
              new TranslationStringVariable(variableHistory.getUuid(), variableHistory.getName());
          variable.setId(variableHistory.getId());
          return variable;
        }).collect(toSet());
    translationString.setTranslationStringVariables(stringVariables);
    return translationString;
  }

  /**
   * Checks editor rights on the string itself, then deletes and flushes, so the delete statement
   * runs before the caller's next DAO calls.
   */
  @Override
  protected void deleteWithoutMetrics(Long id)
      throws InsufficientPrivilegesException {
    ensureSufficientPrivileges(id, requiredRoleFor(Action.update));
    translationStringDao.delete(id);
    translationStringDao.flush();
  }

  /**
   * Returns an immutable copy of the DAO's mapping.
   */
  @Override
  @Transactional
  public Map<Long, Integer> getVersionIdToVersionNumMapping(String uuid) {
    return ImmutableMap.copyOf(translationStringHistoryDao.getVersionIdToVersionNumMapping(uuid));
  }

  /**
   * System administrators pass without any lookup. Everyone else needs the required role on the
   * set, judged from the user's role name on the set and the set's role map. An unknown set id
   * throws the same insufficient-privileges exception as a refused one.
   */
  private void ensureSufficientPrivilegesForSet(Long id, Role requiredRole) throws InsufficientPrivilegesException {
    if (scp.get().isSysAdmin()) {
      return;
    }

    String userUuid = scp.get().getUserRef().getUuid();
    List<TranslationSet> list = translationSetDao.getWithContext(Collections.singleton(id));
    if (null != list && !list.isEmpty()) {
      TranslationSet translationSet = list.get(0);
      if (!Role.hasSufficientPrivileges(translationSetDao.getUserRoleName(translationSet), requiredRole,
          translationSet.getRoles())) {
        throw buildInsufficientPrivilegesException(userUuid, id);
      }
    } else {
      throw buildInsufficientPrivilegesException(userUuid, id);
    }
  }

  /**
   * Needs editor rights on the string. Every requested version number is validated before anything
   * is deleted, so one unknown number throws ObjectNotFoundException and no history row is
   * removed. Repeated numbers collapse into one id in the set.
   */
  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public void deleteTranslationStringHistoryByStringId(Long id, List<Integer> versions)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    ensureSufficientPrivileges(id, requiredRoleFor(Action.update));
    Map<Long, String> idToUuidMap = getUuidsFromIds(id);
    Map<Integer, Long> versionNumToIdMap = translationStringHistoryDao.getVersionNumToVersionIdMapping(idToUuidMap.get(id));
    Set<Long> versionIds = new HashSet<>();
    for (int i = 0; i < versions.size(); i++) {
      if (versionNumToIdMap.get(versions.get(i)) == null) {
        throw new ObjectNotFoundException(versions.get(i), ErrorCode.INVALID_TRANSLATION_STRING_VERSION_NUM,
            new Object[]{versions.get(i)});
      }
      versionIds.add(versionNumToIdMap.get(versions.get(i)));
    }
    translationStringHistoryDao.delete(versionIds);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public int getCurrentVersionNumber(String uuid) {
    return translationStringHistoryDao.getCurrentVersionNumber(uuid);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public Long getTranslatedTextCount(TranslationSet translationSet, TranslationLocale locale) {
    return getDao().getTranslatedTextCount(translationSet, locale);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public Long getTranslationStringsCount(Long translationSetId) {
    return getDao().getTranslationStringsCount(translationSetId);
  }

  /**
   * No role check is made; the DAO result for the uuids is returned as is.
   */
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public List<TranslationString> getTranslationStringsByUuids(Set<String> translationStringUuids) {
    return getDao().getTranslationStringsByUuids(translationStringUuids);
  }

  @Override
  @Transactional(readOnly = true)
  @RequiresCurrentUserInPrimaryDataSource
  public Map<String, List<Pair<String, String>>> getTranslationStringsByMatchingTexts(
      List<String> searchTexts, TranslationSet translationSet) {
    return getDao().getTranslationStringsByMatchingTexts(searchTexts, translationSet);
  }

  @Override
  @Transactional(readOnly = true)
  @RequiresCurrentUserInPrimaryDataSource
  public List<String> getUuidsOfDuplicateTranslationStrings(TranslationSet translationSet) {
    return getDao().getUuidsOfDuplicateTranslationStrings(translationSet);
  }

  @Transactional(readOnly = true)
  @RequiresCurrentUserInPrimaryDataSource
  public Map<String, TranslationStringVariableData> getTranslationVariableDataByVarUuids(Set<String> variableUuids) {
    return translationStringVariableDao.getTranslationVariableDataByVariableUuid(variableUuids);
  }

  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public TranslationSetStats getTranslationSetStats() {
    return getDao().getTranslationSetStats();
  }

  /**
   * Batch import for one set, with no role checks. New strings are created in batches, each with a
   * fresh history row. Existing strings get new version uuids, are saved and reloaded, and are
   * given history rows that copy the variable history of their previous version.
   */
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  @SuppressFBWarnings("DLS_DEAD_LOCAL_STORE")
  public List<Long> createOrUpdateTranslationStringsForImport(TranslationSet translationSet,
      List<TranslationLocale> newLocalesToEnable, List<TranslationString> newTranslationStrings,
      List<TranslationString> existingTranslationStrings) {
    Stopwatch stopwatch = new Stopwatch();
    List<Long> ids = new ArrayList<>();
    boolean status = false;
    try {
      if (newTranslationStrings.size() > 0) {
        ids = getDao().createAllWithBatchSize(newTranslationStrings);
        List<TranslationStringHistory> newTranslationStringHistorys = new ArrayList<>();
        // The id at each index is set on the string at the same index, so the created ids must
        // come back in input order. Each string gets its id before its history row is built.
        for (int index = 0; index < ids.size(); ++index) {
          TranslationString translationString = newTranslationStrings.get(index);
          translationString.setId(ids.get(index));
          newTranslationStringHistorys.add(createTranslationStringHistoryForImport(translationString, null));
        }
        translationStringHistoryDao.createAllWithBatchSize(newTranslationStringHistorys);
      }
      if (existingTranslationStrings.size() > 0) {
        // Old version uuids are saved before new ones are assigned, because they are the keys for
        // the previous history rows.
        List<String> lastVersionUuids = existingTranslationStrings
            .stream().map(existingString -> existingString.getVersionUuid())
            .collect(Collectors.toList());
        existingTranslationStrings.stream()
            .forEach(existingString -> existingString.setVersionUuid(GenerateUuidFunction.generateUuid()));
        // Saved without privilege checks, then reloaded by uuid so that history rows are built
        // from stored state.
        getDao().updateAllWithoutPrivilege(existingTranslationStrings);
        List<TranslationString> updatedExistingTranslationStrings = getTranslationStringsByUuids(existingTranslationStrings.stream()
            .map(existingString -> existingString.getUuid()).collect(Collectors.toSet()));
        List<TranslationStringHistory> updatedTranslationStringHistorys = new ArrayList<>();
        List<TranslationStringHistory> latestTranslationStringHistories =
            translationStringHistoryDao.getTranslationStringHistoryFromVersionUuid(lastVersionUuids);
        // For each existing string: evict its cache entry, pair it by uuid with its reloaded row
        // and its previous history row, and build a new history row. A string missing from the
        // reload gets no history row.
        for (TranslationString translationString : existingTranslationStrings) {
          clearStringAndVariableCache(translationString);
          Optional<TranslationString> updatedTranslationString = updatedExistingTranslationStrings.stream()
              .filter(tsString -> tsString.getUuid().equals(translationString.getUuid())).findFirst();
          Optional<TranslationStringHistory> latestTranslationStringHistory =
              latestTranslationStringHistories.stream()
                  .filter(tsStringHistory -> tsStringHistory.getUuid().equals(translationString.getUuid())).findFirst();
          if (updatedTranslationString.isPresent()) {
            updatedTranslationStringHistorys.add(
                createTranslationStringHistoryForImport(updatedTranslationString.get(), latestTranslationStringHistory.orElse(null)));
          }
        }
        // When existing strings were given, the returned ids are the new history row ids,
        // replacing the string ids from the create step. When both lists are empty, the result is
        // an empty list.
        ids = translationStringHistoryDao.createAllWithBatchSize(updatedTranslationStringHistorys);
      }
      status = true;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.CREATE, stopwatch, getMetricSubsystemName(), "createOrUpdateForImport", status, true);
    }
    return ids;
  }

  @Override
  @Transactional
  public List<String> getTranslationStringUuidsBySetUuid(String translationSetUuid) {
    return getDao().getTranslationStringUuidsBySetUuid(translationSetUuid);
  }

  /**
   * Compares the variables used by each string's text in the selected locale with those in the
   * set's current default locale. Only texts in these one or two locales are loaded; when both ids
   * are equal, the set holds one id.
   */
  @Override
  @Transactional(readOnly = true)
  @RequiresCurrentUserInPrimaryDataSource
  public Boolean areVariablesMismatchingInSelectedLocale(Long setId, Long selectedPrimaryLocaleId) {
    TranslationSet set = translationSetDao.get(setId);
    Long currentPrimaryLocaleId = set.getDefaultLocale().getId();
    Set<Long> localeIds = new HashSet<>(Arrays.asList(selectedPrimaryLocaleId, currentPrimaryLocaleId));
    List<TranslationString> translationStrings = getDao()
        .getTranslationStringsInLocaleIdsByTranslationSetId(setId, localeIds);
    return areTranslationVariablesMismatching(translationStrings, selectedPrimaryLocaleId, currentPrimaryLocaleId);
  }

  @Transactional(readOnly = true)
  @RequiresCurrentUserInPrimaryDataSource
  public TranslationStringVariableHistory getTranslationVariableHistory(Long id) {
    return translationStringVariableHistoryDao.getById(id);
  }

  /**
   * Strings without variables are skipped. A string missing a text in either locale counts as a
   * mismatch. Otherwise the two texts' extracted variable sets must be equal. Example: extracted
   * sets {a} and {a, b} differ, so the method returns true at once. False means no checked string
   * differed.
   */
  private Boolean areTranslationVariablesMismatching(List<TranslationString> translationStrings,
      Long selectedPrimaryLocaleId, Long currentPrimaryLocaleId) {
    for (TranslationString translationString : translationStrings) {
      if (translationString.getTranslationStringVariables().isEmpty()) {
        continue;
      }

      Optional<TranslatedText> translatedTextInSelectedLocaleOptional = translationString.getTranslatedTexts().stream()
          .filter(tt -> selectedPrimaryLocaleId.equals(tt.getTranslationLocale().getId()))
          .findFirst();
      Optional<TranslatedText> translatedTextInCurrentLocaleOptional = translationString.getTranslatedTexts().stream()
          .filter(tt -> currentPrimaryLocaleId.equals(tt.getTranslationLocale().getId()))
          .findFirst();

      if (!translatedTextInSelectedLocaleOptional.isPresent() || !translatedTextInCurrentLocaleOptional.isPresent()) {
        return true;
      }

      TranslatedText translatedTextInSelectedLocale = translatedTextInSelectedLocaleOptional.get();
      TranslatedText translatedTextInCurrentLocale = translatedTextInCurrentLocaleOptional.get();

      Set<String> selectedLocaleVariables =
          TranslationVariablesExtractor.extractDynamicVariablesFromString(translatedTextInSelectedLocale.getTranslatedText());
      Set<String> currentLocaleVariables =
          TranslationVariablesExtractor.extractDynamicVariablesFromString(translatedTextInCurrentLocale.getTranslatedText());

      if (!selectedLocaleVariables.equals(currentLocaleVariables)) {
        return true;
      }
    }

    return false;
  }

  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public Map<String, List<String>> getTranslationVariablesByStringUuids(List<String> translationStringUuids,
      Long defaultLocaleId) {
    return getDao().getTranslationVariablesByStringUuids(translationStringUuids, defaultLocaleId);
  }

  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public Set<String> getAllTranslationStringUuids() {
    return getDao().getAllTranslationStringUuids();
  }

  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public Set<String> getAllTranslationVariableUuids() {
    return translationStringVariableDao.getAllTranslationVariableUuids();
  }

  /**
   * Moves the given strings from the source set to the destination set. It checks editor rights on
   * the destination, then verifies under lock that every id belongs to the source. It rewrites the
   * set id and version uuid on live and history rows, and copies source locales missing from the
   * destination. Finally it gives both sets new version uuids and evicts the strings' cache
   * entries.
   */
  @Override
  @Transactional
  @VisibleForTesting
  @RequiresCurrentUserInPrimaryDataSource
  public boolean moveTranslationStringsToDestinationSet(List<Long> toMoveTranslationStringIds,
      String sourceTranslationSetUuid, String destinationTranslationSetUuid)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    Stopwatch stopwatch = new Stopwatch();
    boolean status = false;
    try {
      try {
        TranslationSet sourceTranslationSet = translationSetService.getByUuid(sourceTranslationSetUuid);
        TranslationSet destinationTranslationSet = translationSetService.getByUuid(destinationTranslationSetUuid);

        if (destinationTranslationSet == null) {
          throw buildObjectNotFoundException(destinationTranslationSetUuid);
        }
        // Maps each string's old version uuid to a newly generated one. The map is passed to both
        // set-id updates below.
        Map<String, String> updatedVersionUuidsToUpdate = new HashMap<>();
        Map<Long, String> existingVersionUuidsToUpdate = translationStringDao.getVersionUuidsFromIds(toMoveTranslationStringIds);
        existingVersionUuidsToUpdate.entrySet().stream().forEach(idToVersionUuid -> {
          updatedVersionUuidsToUpdate.put(idToVersionUuid.getValue(), GenerateUuidFunction.generateUuid());
        });
        Long destinationTranslationSetId = destinationTranslationSet.getId();
        ensureSufficientPrivilegesForSet(destinationTranslationSetId, requiredRoleFor(Action.update));
        validateTranslationStringMove(toMoveTranslationStringIds, sourceTranslationSet.getId());
        int updatedStringCount = translationStringDao.updateTranslationSetIdInTranslationString(toMoveTranslationStringIds,
            destinationTranslationSetId, updatedVersionUuidsToUpdate);
        // The live update must touch exactly one row per requested id. Any difference raises the
        // move error code.
        if (updatedStringCount != toMoveTranslationStringIds.size()) {
          throw new AppianRuntimeException(ErrorCode.TRANSLATION_UNABLE_TO_MOVE_FAILURE);
        }
        translationStringHistoryDao.updateTranslationSetIdInTranslationString(toMoveTranslationStringIds,
            destinationTranslationSetId, updatedVersionUuidsToUpdate);

        // Fetch locales from the source and add it in a destination set
        Set<TranslationLocale> destinationSetEnabledLocales = destinationTranslationSet.getEnabledLocales();
        // Locales are compared with contains against the destination's enabled locales. The
        // missing ones are added to that same set object before the destination set is updated.
        Set<TranslationLocale> newMappedLocales = new HashSet<>();
        for (TranslationLocale sourceEnabledLocale : sourceTranslationSet.getEnabledLocales()) {
          if (!destinationSetEnabledLocales.contains(sourceEnabledLocale)) {
            newMappedLocales.add(sourceEnabledLocale);
          }
        }

        if (!newMappedLocales.isEmpty()) {
          destinationSetEnabledLocales.addAll(newMappedLocales);
        }

        destinationTranslationSet.setVersionUuid(GenerateUuidFunction.generateUuid());
        translationSetService.update(destinationTranslationSet);
        sourceTranslationSet.setVersionUuid(GenerateUuidFunction.generateUuid());
        translationSetService.update(sourceTranslationSet);
        Map<Long, String> idToUuidMap = getUuidsFromIds(toMoveTranslationStringIds.toArray(new Long[0]));
        for (String translationStringUuid : idToUuidMap.values()) {
          translationDataCacheManager.removeByStringUuid(translationStringUuid);
        }
      } catch (AppianRuntimeException e) {
        // The move error code, whether from validation or from the row count, makes the method
        // return false with the metric marked unsuccessful. Any other AppianRuntimeException
        // propagates.
        if (e.getErrorCode().equals(ErrorCode.TRANSLATION_UNABLE_TO_MOVE_FAILURE)) {
          return status;
        }
        throw e;
      }

      status = true;
      return status;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.UPDATE, stopwatch, getMetricSubsystemName(),
          "updateTranslationSetIdInTranslationString", status, true);
    }
  }

  /**
   * An empty id list skips the check. Otherwise, the count of those ids found in the source set,
   * read with a lock, must equal the list size. A single id that is missing or in another set
   * gives the move error code.
   */
  private void validateTranslationStringMove(List<Long> toMoveTranslationStringIds, Long sourceTranslationSetId) {
    if (!toMoveTranslationStringIds.isEmpty()) {
      int count = translationStringDao.getCountWithLock(toMoveTranslationStringIds, sourceTranslationSetId);
      if (count != toMoveTranslationStringIds.size()) {
        throw new AppianRuntimeException(ErrorCode.TRANSLATION_UNABLE_TO_MOVE_FAILURE);
      }
    }
  }
}
