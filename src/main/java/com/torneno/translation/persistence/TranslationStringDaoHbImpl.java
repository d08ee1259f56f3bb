/*
 * Reads and writes translation strings through Hibernate, mostly within one translation set, and
 * computes set-level statistics. Paged property queries for a set go through a per-database SQL
 * converter picked from the primary data source type and run on the session's JDBC connection.
 * Other lookups use Hibernate criteria that join each string's translated texts and their locales.
 * Name is not a queryable column, so paged and uuid-based column reads drop it, run the base
 * query, then reload the strings by id and put each name back into its row. Visibility defers to
 * the set DAO, and moving strings between sets relies on pessimistic write locks taken beforehand.
 */
package com.torneno.translation.persistence;

import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.query.Query;
import com.torneno.core.localization.functions.TranslationVariablesExtractor;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.monitoring.TranslationSetStats;
import com.torneno.rdbms.PropertiesSubsetData;
import com.torneno.rdbms.datasource.DataSourceConfig;
import com.torneno.rdbms.datasource.DatabaseType;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoWithRoleMapHbImpl;
import com.torneno.rdbms.hb.HibernateUtils;
import com.torneno.security.acl.Role;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.user.User;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.translation.config.TranslationSetDesignObjectConfiguration;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

/**
 * Visibility of a string follows its owning set through the overridden filter criteria, while
 * generic create, update, lock and uuid lookups come from the role-map base class.
 */
public class TranslationStringDaoHbImpl extends GenericDaoWithRoleMapHbImpl<TranslationString, Long> implements TranslationStringDao {
  public static final int BATCH_SIZE = 100;

  /**
   * Criteria path from a string to its set's id, used in restrictions and in the base class's
   * getIdsFromProperty and deleteByProperty calls.
   */
  public static final String TS_SET_ID_IN_TS_STRING = "translationSet.id";
  public static final String TS_LOCALE_ID_IN_TS_STRINGS = "translationLocale.id";

  public static final String LOCALE_FIELD_PREFIX = "locale-";
  /**
   * Returned when no translated text matches, so getTranslatedTextByStringAndLocale gives an empty
   * string rather than null.
   */
  private static final String EMPTY_STRING = "";

  /**
   * Keyed by database type; AURORA_MYSQL shares the MySQL converter, so both produce the same SQL
   * for the paged set query.
   */
  private static final Map<DatabaseType, TranslationStringDaoQuerySqlConverter> QUERY_CONVERTERS = ImmutableMap
      .<DatabaseType, TranslationStringDaoQuerySqlConverter>builder()
      .put(DatabaseType.MARIADB, new TranslationStringDaoQuerySqlConverterMariaDb())
      .put(DatabaseType.MYSQL, new TranslationStringDaoQuerySqlConverterMySql())
      .put(DatabaseType.AURORA_MYSQL, new TranslationStringDaoQuerySqlConverterMySql())
      .put(DatabaseType.ORACLE, new TranslationStringDaoQuerySqlConverterOracle())
      .put(DatabaseType.DB2, new TranslationStringDaoQuerySqlConverterDb2())
      .put(DatabaseType.POSTGRESQL, new TranslationStringDaoQuerySqlConverterPostgres())
      .put(DatabaseType.SQLSERVER, new TranslationStringDaoQuerySqlConverterSqlServer())
      .build();

  private final TranslationSetDao translationSetDao;
  private final TranslationLocaleDao translationLocaleDao;
  private final DataSourceConfig dataSourceConfig;
  /**
   * Supplies the batch sizes used by createAllWithBatchSize and updateAllWithoutPrivilege.
   */
  private final TranslationSetDesignObjectConfiguration translationSetDesignObjectConfiguration;
  private final TranslationStringVariableDao translationStringVariableDao;

  public TranslationStringDaoHbImpl(DaoContext daoContext, TranslationSetDao translationSetDao, TranslationLocaleDao translationLocaleDao, DataSourceConfig dataSourceConfig, TranslationSetDesignObjectConfiguration translationSetDesignObjectConfiguration, TranslationStringVariableDao translationStringVariableDao) {
    super(daoContext);
    this.translationSetDao = translationSetDao;
    this.translationLocaleDao = translationLocaleDao;
    this.dataSourceConfig = dataSourceConfig;
    this.translationSetDesignObjectConfiguration = translationSetDesignObjectConfiguration;
    this.translationStringVariableDao = translationStringVariableDao;
  }

  public Class<? extends TranslationString> getEntityClass() {
    return TranslationString.class;
  }

  @Override
  public TranslationString getByUuid(String uuid) {
    return super.getByUuid(uuid);
  }

  @Override
  public List<TranslationString> getWithContext(Set<Long> ids) {
    return super.getWithContext(ids);
  };

  /**
   * Distinct root entities are requested so each string of the set appears once in the list.
   */
  @Override
  public List<TranslationString> getByTranslationSetId(Long translationSetId) {
    DetachedCriteria detachedCriteria = DetachedCriteria.forEntityName(getEntityName());
    detachedCriteria.add(Restrictions.eq(TS_SET_ID_IN_TS_STRING, translationSetId));
    detachedCriteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
    return super.getListByCriteria(detachedCriteria);
  }

  @Override
  public PropertiesSubset getByTranslationSetIdQuery(TranslationStringDaoQuery daoQuery) {
    // A uuid-restricted query with no uuids cannot match anything, so it returns an empty subset
    // with total count 0 without touching the database.
    if (daoQuery.isWithinUuidQuery() && daoQuery.withinUuids().isEmpty()) {
      return new PropertiesSubset(new ArrayList<>(), 0);
    }

    // The SQL runs on the session's own JDBC connection, so the session setting below and both
    // queries share that connection and its transaction.
    return getSession().doReturningWork(connection -> {
      // The converter is chosen by the primary database type, so the generated SQL follows that
      // database's syntax.
      DatabaseType databaseType = dataSourceConfig.getPrimaryDatabaseType();
      TranslationStringDaoQuerySqlConverter converter = QUERY_CONVERTERS.get(databaseType);

      List<Object[]> results = new ArrayList<>();

      // MariaDB, MySQL and AURORA_MYSQL, which uses the MySQL converter, get the session setting.
      if (databaseType.equals(DatabaseType.MARIADB) || databaseType.equals(DatabaseType.MYSQL)
          || databaseType.equals(DatabaseType.AURORA_MYSQL)) {
        // Max length of the concatenated string in MariaDB  and MySQL is set by this group_concat_max_len
        // Increase it to ensure that entire list of translation variables is set
        try (PreparedStatement preparedStatement = connection.prepareStatement("SET SESSION group_concat_max_len = ?")) {
          preparedStatement.setLong(1, 4000L);
          preparedStatement.execute();
        }
      }

      try (
          PreparedStatement preparedStatement = converter.getDataQueryPreparedStatement(connection, daoQuery);
          ResultSet resultSet = preparedStatement.executeQuery()
      ) {
        while (resultSet.next()) {
          List<Object> row = new ArrayList<>();

          // Each column is matched by name against TranslationStringProperty: known columns are
          // read as their declared Java type, any other column is read as a string.
          for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
            String columnName = resultSet.getMetaData().getColumnName(i);
            Optional<TranslationStringProperty> propertyFromColumnNameOptional = TranslationStringProperty.getPropertyFromColumnName(columnName);
            Object result;
            // The type defaults to String so unmatched columns also get the null-to-empty
            // conversion below.
            Class<?> javaType = String.class;

            if (propertyFromColumnNameOptional.isPresent()) {
              javaType = propertyFromColumnNameOptional.get().getJavaType();
              result = resultSet.getObject(columnName, propertyFromColumnNameOptional.get().getJavaType());
            } else {
              result = resultSet.getString(columnName);
            }

            // For some databases, going through JDBC will put a null, and for others will do an empty string
            // We need to make the behavior consistent (an empty string is returned), and in the expression these columns are
            // just string types and there's no way to differentiate between the two anyway
            if (String.class.equals(javaType) && result == null) {
              result = "";
            }

            row.add(result);
          }

          // Values keep the result set's column order, so callers index each row by the
          // converter's select order.
          results.add(row.toArray(new Object[0]));
        }
      }

      int totalCount;

      try (
          PreparedStatement totalCountPreparedStatement = converter.getTotalCountPreparedStatement(connection, daoQuery);
          ResultSet totalCountResult = totalCountPreparedStatement.executeQuery()
      ) {
        // The count query is expected to return one row whose first column is the total,
        // independent of the page that was read.
        totalCountResult.next();
        totalCount = totalCountResult.getInt(1);
      }

      return new PropertiesSubset(results, totalCount);
    });
  }

  @Override
  public List<Long> getIdsByTranslationSetId(Long translationSetId) {
    return super.getIdsFromProperty(TS_SET_ID_IN_TS_STRING, ImmutableList.of(translationSetId));
  }

  @Override
  public void deleteByTranslationSetId(Long translationSetId) {
    // Removes every string of the set through the base class's delete by property value.
    super.deleteByProperty(TranslationStringDaoHbImpl.TS_SET_ID_IN_TS_STRING, translationSetId);
  }

  @Override
  public Map<Long, String> getUuidsFromIds(Long... ids) {
    return super.getUuidsFromIds(ids);
  }

  @Override
  public Map<String, Long> getIdsFromUuids(String... uuids) {
    return super.getIdsFromUuids(uuids);
  }

  /**
   * The query narrows by uuid and by the locale's language tag through the text and locale joins;
   * the stream then picks the text whose Java locale equals the argument. Example: locale fr-CA
   * with a stored text tagged fr-CA returns that text, while an unknown uuid or no equal locale
   * returns an empty string.
   */
  @Override
  public String getTranslatedTextByStringAndLocale(String translationStringUuid, Locale locale) {
    DetachedCriteria criteria = DetachedCriteria.forEntityName(getEntityName())
        .add(Restrictions.eq("uuid", translationStringUuid))
        .createCriteria("translatedTexts")
        .createCriteria("translationLocale")
        .add(Restrictions.eq("localeLanguageTag", locale.toLanguageTag()));

    TranslationString translationString = (TranslationString) criteria.getExecutableCriteria(getSession()).setMaxResults(1).uniqueResult();

    return translationString == null ? EMPTY_STRING :
        translationString.getTranslatedTexts().stream().filter(translatedText -> translatedText.getTranslationLocale().getJavaLocale().equals(locale)).findFirst().map(TranslatedText::getTranslatedText).orElse(EMPTY_STRING);
  }

  @Override
  public TranslationString getTranslationStringByText(Long translatedTextId) {
    // Joins to translatedTexts and matches the text id, returning the owning string or null when
    // no text has that id.
    DetachedCriteria criteria = DetachedCriteria.forEntityName(getEntityName())
        .createCriteria("translatedTexts")
        .add(Restrictions.eq("id", translatedTextId));

    return (TranslationString) criteria.getExecutableCriteria(getSession()).setMaxResults(1).uniqueResult();
  }

  @Override
  public boolean isAllTranslationTextAvailableForPrimaryLocale(Long setId, Long selectedPrimaryLocaleId) {
    // Both counts share this criteria object. countNumberOfStringsInSet adds the set restriction
    // first, so the second count builds its text and locale joins on top of it and only counts
    // texts of strings in that set. Example: 5 strings with 4 non-null primary-locale texts gives
    // 5 against 4, so false.
    DetachedCriteria detachedCriteria = DetachedCriteria.forEntityName(getEntityName(), "tsString");
    long numberOfStringsInSet = countNumberOfStringsInSet(detachedCriteria, setId);
    long numberOfTranslatedTextInPrimaryLocale = countTranslatedTextInPrimaryLocale(detachedCriteria, selectedPrimaryLocaleId);
    return numberOfStringsInSet == numberOfTranslatedTextInPrimaryLocale;
  }

  /**
   * Prefix matches come first; only when they fill less than batchSize does a contains-anywhere
   * query fetch the remainder, and that query excludes prefix matches so no text appears twice.
   * Example: batchSize 10 with 4 prefix matches asks the second query for at most 6 more, giving
   * up to 10 results with prefix matches first.
   */
  @Override
  public List<TranslatedText> searchTranslatedTextByInputAndLocales(String inputText, List<TranslationSet> translationSets, List<TranslationLocale> locales, int batchSize) {
    List<TranslatedText> mostRelevantResults = getTranslatedTexts(inputText, translationSets, locales, batchSize, MatchMode.START);
    if (batchSize == mostRelevantResults.size()) {
      return mostRelevantResults;
    }
    List<TranslatedText> leastRelevantResults = getTranslatedTexts(inputText, translationSets, locales, (batchSize - mostRelevantResults.size()), MatchMode.ANYWHERE);
    List<TranslatedText> combinedResults = new ArrayList<>(mostRelevantResults);
    combinedResults.addAll(leastRelevantResults);
    return combinedResults;
  }

  @Override
  public void lock(Long translationStringId) {
    super.lock(translationStringId);
  }

  @Override
  public TranslationString getWithLock(Long id) {
    return super.getWithLock(id);
  }

  @Override
  public Long getTranslatedTextCount(TranslationSet translationSet, TranslationLocale locale) {

    ProjectionList projectionList = Projections.projectionList();
    projectionList.add(Projections.property("tsText.translationLocale"), "translationLocale");

    // Equality on the translationSet and tsText.translationLocale entities compares their
    // identifiers, so the passed objects need their ids set.
    DetachedCriteria detachedCriteria = DetachedCriteria.forEntityName(getEntityName())
        .createAlias("translatedTexts", "tsText")
        .add(Restrictions.and(
            Restrictions.isNotNull("tsText.translatedText"),
            Restrictions.eq("tsText.translationLocale", locale),
            Restrictions.eq("translationSet", translationSet)
        ));
    detachedCriteria.setProjection(projectionList);
    return super.getCountByCriteria(detachedCriteria);
  }

  @Override
  public Long getTranslationStringsCount(Long translationSetId) {
    // A fresh criteria with no text joins counts each string of the set once.
    DetachedCriteria detachedCriteria = DetachedCriteria.forEntityName(getEntityName(), "tsString");
    return countNumberOfStringsInSet(detachedCriteria, translationSetId);
  }

  @Override
  public List<TranslationString> getTranslationStringsByUuids(Set<String> stringUuids) {
    return super.getByUuid(stringUuids);
  }

  /**
   * Adds the set restriction to the given criteria in place, so a caller that reuses the criteria
   * keeps the restriction for any later count.
   */
  private long countNumberOfStringsInSet(DetachedCriteria detachedCriteria, Long setId) {
    detachedCriteria.add(Restrictions.eq("translationSet.id", setId));
    return super.getCountByCriteria(detachedCriteria);
  }

  /**
   * Joins texts as tsText and their locales as tsLocale from the tsString root alias, so the
   * criteria must be created with alias tsString; an alias can be declared only once per criteria,
   * so this runs at most once on a given criteria.
   */
  private long countTranslatedTextInPrimaryLocale(DetachedCriteria detachedCriteria, Long localeId) {
    detachedCriteria.createAlias("tsString.translatedTexts", "tsText").add(Restrictions.isNotNull("tsText.translatedText"));
    detachedCriteria.createAlias("tsString.translatedTexts.translationLocale", "tsLocale").add(Restrictions.eq("tsLocale.id", localeId));
    return super.getCountByCriteria(detachedCriteria);
  }

  /**
   * Returns TranslatedText beans holding only text, locale and id, sorted by text and capped at
   * batchSize; ilike makes the match case-insensitive, and only the given sets and locales are
   * searched.
   */
  @SuppressWarnings("unchecked")
  private List<TranslatedText> getTranslatedTexts(String inputText, List<TranslationSet> translationSets, List<TranslationLocale> locales, int batchSize, MatchMode matchMode) {

    ProjectionList projectionList = Projections.projectionList();
    projectionList.add(Projections.property("tsText.translatedText"), "translatedText");
    projectionList.add(Projections.property("tsText.translationLocale"), "translationLocale");
    projectionList.add(Projections.property("tsText.id"), "id");

    DetachedCriteria detachedCriteria = DetachedCriteria.forEntityName(getEntityName())
        .createAlias("translatedTexts", "tsText")
        .add(Restrictions.and(
            Restrictions.ilike("tsText.translatedText", inputText, matchMode),
            Restrictions.isNotNull("tsText.translatedText"),
            Restrictions.in("tsText.translationLocale", locales),
            Restrictions.in("translationSet", translationSets)
        ));

    // In ANYWHERE mode texts that already start with the input are excluded, since the prefix
    // query has already returned them.
    if (MatchMode.ANYWHERE.equals(matchMode)) {
      detachedCriteria.add(Restrictions.not(Restrictions.ilike("tsText.translatedText", inputText, MatchMode.START)));
    }

    // aliasToBean fills each bean through properties named after the projection aliases, so every
    // alias must match a TranslatedText property.
    List<TranslatedText> translatedTexts = detachedCriteria.setProjection(projectionList)
        .addOrder(Order.asc("tsText.translatedText"))
        .setResultTransformer(Transformers.aliasToBean(TranslatedText.class))
        .getExecutableCriteria(getSession()).setMaxResults(batchSize).list();

    return translatedTexts;
  }

  /**
   * Eagerly fetches the set's role map entries and left joins their users and groups, so strings
   * whose set has no entries, users or groups are still returned; the distinct root transformer
   * collapses the rows the joins multiply.
   */
  protected Criteria newCriteriaWithJoinedRoleMapUsersAndGroups() {
    Criteria criteria = getSession().createCriteria(getEntityName())
        .setFetchMode("translationSet.roleMapEntries", FetchMode.JOIN)
        .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
    criteria.createAlias("translationSet.roleMapEntries", "roleMapEntry", CriteriaSpecification.LEFT_JOIN)
        .createAlias("roleMapEntry.users", "users", CriteriaSpecification.LEFT_JOIN)
        .createAlias("roleMapEntry.groups", "groups", CriteriaSpecification.LEFT_JOIN);
    return criteria;
  }

  /**
   * The set DAO returns the ids of sets visible for the role, and only strings in those sets pass
   * this filter.
   */
  @Override
  protected Criteria newFilterCriteria(Role requiredRole, ImmutableSet<Role> ascendingRoles) {
    Criteria criteria = getSession().createCriteria(getEntityName()).setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);

    List<Long> visibleTranslationSets = translationSetDao.getVisibleTranslationSets(requiredRole, ascendingRoles);
    criteria.add(Restrictions.in(TS_SET_ID_IN_TS_STRING, visibleTranslationSets));

    return criteria;
  }

  /**
   * Paged property read where name can be neither sorted nor selected in the database. A name sort
   * is replaced by an id sort, and when name was requested the rows are rebuilt with names loaded
   * from the entities. identifierIndex is the id's position in the rows as returned, which lack
   * the name column.
   */
  protected PropertiesSubset getPagedPropertiesByCriteriaWithProjectionList(Criteria filterCriteria, Criteria loadCriteria, int identifierIndex, List<String> projectionPropertyNames, Query query) {
    PagingInfo pagingInfo = query.getPagingInfo();
    PagingInfo filteredPagingInfo = pagingInfo;
    boolean hasNameSort = pagingInfo.getSort().stream()
        .filter(sortInfo -> sortInfo.getField().equals(ObjectPropertyName.NAME.getBackendPropertyName()))
        .findAny()
        .isPresent();

    if (hasNameSort) {
      List<SortInfo> updatedSortInfo = pagingInfo.getSort().stream()
          .filter(sortInfo -> !sortInfo.getField().equals(ObjectPropertyName.NAME.getBackendPropertyName()))
          .collect(Collectors.toList());

      // Backend sort by id to preserve the original order. If not specified, then the ordering will depend on the result from the database.
      // To ensure stability of the list, we need to force the list to be ordered the same way for every query with the same sort info
      updatedSortInfo.add(new SortInfo(ObjectPropertyName.ID.getParameterName(), true));

      // Start index and batch size are kept; only the sort list changes. Example: sort [name, x]
      // becomes [x, id].
      filteredPagingInfo = new PagingInfo(pagingInfo.getStartIndex(), pagingInfo.getBatchSize(), updatedSortInfo);
    }

    PropertiesSubset propertiesSubset = getPagedPropertiesByCriteria(filterCriteria, filteredPagingInfo, true, loadCriteria, true, identifierIndex);

    // Rows come back untouched when name was not projected.
    if (!projectionPropertyNames.contains(ObjectPropertyName.NAME.getBackendPropertyName())) {
      return propertiesSubset;
    }

    // Load TranslationString by ids and extract the name properties
    int indexOfName = projectionPropertyNames.indexOf(ObjectPropertyName.NAME.getBackendPropertyName());
    // actualIdIndex is the id's position in the full list including name, while identifierIndex is
    // its position in the returned rows; they differ when name comes before id.
    int actualIdIndex = projectionPropertyNames.indexOf(getIdentifierPropertyName());
    Set<Long> ids = new HashSet<>();

    for (Object[] result : propertiesSubset.getResults()) {
      ids.add(Long.parseLong(result[identifierIndex].toString()));
    }

    // One bulk load fetches the names for the whole page rather than one query per row.
    Map<Long, String> idToNameMap = get(ids).stream()
        .collect(Collectors.toMap(TranslationString::getId, TranslationString::getName));

    PropertiesSubset.PropertiesSubsetBuilder propertiesSubsetBuilder = new PropertiesSubset.PropertiesSubsetBuilder(pagingInfo, projectionPropertyNames);
    for (Object[] result : propertiesSubset.getResults()) {
      Object[] actualData = new Object[projectionPropertyNames.size()];

      // The two copies shift every column from indexOfName onward one place right to open a slot
      // for the name, which needs each row to have one column fewer than projectionPropertyNames.
      // Example: names [name, id] and row [42] give indexOfName 0, actualData [null, 42], then the
      // name of string 42 in slot 0.
      System.arraycopy(result, 0, actualData, 0, indexOfName);
      System.arraycopy(result, indexOfName, actualData, indexOfName + 1, result.length - indexOfName);
      actualData[indexOfName] = idToNameMap.get(actualData[actualIdIndex]);

      propertiesSubsetBuilder.addToResults(Collections.singletonList(actualData));
    }

    // The total is copied unchanged from the base result.
    propertiesSubsetBuilder.addToTotalCount(propertiesSubset.getTotalCount());

    return propertiesSubsetBuilder.build();
  }

  // Need to override this for the PropertiesSubset and sorting methods since "name" is not a valid column we can sort on
  // We're overriding it to remove "name" from the projectionPropertyNames list and then add it back
  // However, we shift the index of the id left by 1. Make sure the identifier is added back at the original index if that
  // is the case
  // Example for translation string. Indexes start at 0
  // Request Sort:                             name,    id
  // projectionPropertyNames:                  id,      name
  // modified projectionPropertyNames:         id
  // propertiesSubset#getRequestedProperties:  id,      name
  // For both getIdentifierIndex and getIdentifierPropertyName, the returned value is the same for both executions
  protected int getIdentifierIndex(List<String> projectionPropertyNames) {
    // Example: [name, id] filters to [id], giving identifier index 0, one less than its position
    // in the full list.
    return projectionPropertyNames.stream()
        .filter(property -> !property.equals(ObjectPropertyName.NAME.getBackendPropertyName()))
        .collect(Collectors.toList()).indexOf(getIdentifierPropertyName());
  }

  protected boolean isPropertySupported(String propertyName) {
    // "name" is not a property on the object and as such cannot be queried against
    return !propertyName.equals(ObjectPropertyName.NAME.getBackendPropertyName());
  }

  /**
   * Mirrors getPagedPropertiesByCriteriaWithProjectionList for uuid lookups. Name is removed from
   * the caller's list for the base call and reinserted at the same index, so propertyNames must be
   * mutable and ends up as it was passed in. Without name, the base result is returned directly.
   */
  @Override
  public PropertiesSubset getColumnsByUuid(Role requiredRole, ImmutableSet<Role> ascendingRoles, Set<String> uuids, PagingInfo pagingInfo, List<String> propertyNames) {
    PropertiesSubset propertiesSubset = null;
    int indexOfName = 0;

    if (propertyNames.contains(ObjectPropertyName.NAME.getBackendPropertyName())) {
      indexOfName = propertyNames.indexOf(ObjectPropertyName.NAME.getBackendPropertyName());
      propertyNames.remove(indexOfName);
      propertiesSubset = super.getColumnsByUuid(requiredRole, ascendingRoles, uuids, pagingInfo, propertyNames);
      propertyNames.add(indexOfName, ObjectPropertyName.NAME.getBackendPropertyName());
    } else {
      return super.getColumnsByUuid(requiredRole, ascendingRoles, uuids, pagingInfo, propertyNames);
    }

    int actualIdIndex = propertyNames.indexOf(getIdentifierPropertyName());
    Set<Long> ids = new HashSet<>();

    for (Object[] result : propertiesSubset.getResults()) {
      // getIdentifierIndex sees the restored list but skips name, so it yields the id's column in
      // the base rows.
      ids.add(Long.parseLong(result[getIdentifierIndex(propertyNames)].toString()));
    }

    Map<Long, String> idToNameMap = get(ids).stream()
        .collect(Collectors.toMap(TranslationString::getId, TranslationString::getName));

    PropertiesSubset.PropertiesSubsetBuilder propertiesSubsetBuilder = new PropertiesSubset.PropertiesSubsetBuilder(pagingInfo, propertyNames);
    for (Object[] result : propertiesSubset.getResults()) {
      Object[] actualData = new Object[propertyNames.size()];

      // Same splice as the paged variant: columns from indexOfName shift right by one and the
      // looked-up name fills the gap.
      System.arraycopy(result, 0, actualData, 0, indexOfName);
      System.arraycopy(result, indexOfName, actualData, indexOfName + 1, result.length - indexOfName);
      actualData[indexOfName] = idToNameMap.get(actualData[actualIdIndex]);

      propertiesSubsetBuilder.addToResults(Collections.singletonList(actualData));
    }

    propertiesSubsetBuilder.addToTotalCount(propertiesSubset.getTotalCount());

    return propertiesSubsetBuilder.build();
  }

  @Override
  public TranslationSetStats getTranslationSetStats() {
    long totalNumberOfTranslationSets = 0;
    long maxCountTranslationStrings = 0;
    long minCountTranslationStrings = 0;
    double avgNumberOfTranslationStringsPerTranslationSet = 0;
    String mostUsedPrimaryLocale = null;
    String mostUsedSupportedLocale = null;
    long totalNumberOfTranslationVariablesInSystem = 0;
    double avgNumberOfTranslationVariablesPerTranslationSet = 0;

    totalNumberOfTranslationSets = translationSetDao.count();
    maxCountTranslationStrings = getMaxCountOfTranslationStrings();
    minCountTranslationStrings = getMinCountOfTranslationStrings();
    long totalNumberOfTranslationStrings = count();
    totalNumberOfTranslationVariablesInSystem = translationStringVariableDao.count();
    // Averages are rounded up with Math.ceil. Example: 7 strings over 2 sets gives 3.5, reported
    // as 4. A string or variable total of 0 leaves the matching average at 0.
    avgNumberOfTranslationVariablesPerTranslationSet = (totalNumberOfTranslationVariablesInSystem != 0)
        ? Math.ceil((double) totalNumberOfTranslationVariablesInSystem / (double) totalNumberOfTranslationSets)
        : 0;
    if (totalNumberOfTranslationStrings != 0) {
      avgNumberOfTranslationStringsPerTranslationSet = Math.ceil((double) totalNumberOfTranslationStrings / (double) totalNumberOfTranslationSets);
    }
    TranslationLocale mostUsedPrimaryTranslationLocale = translationLocaleDao.getMostUsedPrimaryLocale();
    // Locales are reported as display language followed by the language tag in parentheses, for
    // example French(fr); with no most-used primary locale the value stays null.
    if (mostUsedPrimaryTranslationLocale != null) {
      mostUsedPrimaryLocale = mostUsedPrimaryTranslationLocale.getJavaLocale().getDisplayLanguage() + "("+ mostUsedPrimaryTranslationLocale.getLocaleLanguageTag() + ")";
    }
    TranslationLocale mostUsedSupportedTranslationLocale = translationLocaleDao.getMostUsedSupportedLocale();
    if (mostUsedSupportedTranslationLocale != null) {
      mostUsedSupportedLocale = mostUsedSupportedTranslationLocale.getJavaLocale().getDisplayLanguage() + "(" + mostUsedSupportedTranslationLocale.getLocaleLanguageTag() + ")";
    } else {
      // Without a most-used supported locale, the primary locale's text is reused, which may
      // itself be null.
      mostUsedSupportedLocale = mostUsedPrimaryLocale;
    }
    return new TranslationSetStats(
        totalNumberOfTranslationSets,
        maxCountTranslationStrings,
        minCountTranslationStrings,
        avgNumberOfTranslationStringsPerTranslationSet,
        mostUsedPrimaryLocale,
        mostUsedSupportedLocale,
        totalNumberOfTranslationVariablesInSystem,
        avgNumberOfTranslationVariablesPerTranslationSet);
  }

  @Override
  public Set<String> getAllTranslationStringUuids() {
    // Projects only the uuid column, so no entities are loaded; the HashSet drops any repeated
    // values.
    DetachedCriteria crit = DetachedCriteria.forEntityName(getEntityName());
    crit.setProjection(Projections.property("uuid"));

    return new HashSet<String>(crit.getExecutableCriteria(getSession()).list());
  }

  @Override
  public List<Long> createAll(List<TranslationString> translationStrings) {
    return super.create(translationStrings);
  }

  @Override
  public TranslationStringCacheData getTranslationStringCacheData(String uuid) {
    // Returns null when no string has the uuid. Otherwise it copies the set id and uuid, each text
    // as a Java locale and text pair, and each variable as a uuid and name pair; a null collection
    // becomes an empty set.
    TranslationString translationString = getByUuid(uuid);

    TranslationStringCacheData translationStringCacheData = null;

    if (translationString != null) {

      translationStringCacheData = new TranslationStringCacheData(
          translationString.getTranslationSet().getId(),
          translationString.getTranslationSet().getUuid(),
          Optional.ofNullable(translationString.getTranslatedTexts())
              .map(texts -> texts.stream()
                  .map(text -> new TranslatedTextEvaluationData(text.getTranslationLocale().getJavaLocale(), text.getTranslatedText()))
                  .collect(Collectors.toSet()))
              .orElse(Collections.emptySet()),
          Optional.ofNullable(translationString.getTranslationStringVariables())
              .map(variables -> variables.stream()
                  .map(variable -> new TranslationVariableEvaluationData(variable.getUuid(), variable.getName()))
                  .collect(Collectors.toSet()))
              .orElse(Collections.emptySet())
      );
    }

    return translationStringCacheData;
  }

  private long getMaxCountOfTranslationStrings() {
    // The first row is taken through setMaxResults, which the dialect writes in its own syntax. Sets
    // with no strings do not appear in the grouping, so the minimum is never 0 unless the table is empty.
    String maxCountQuery = "select count(*) as stringCount from ts_string GROUP BY ts_set_id ORDER BY stringCount DESC";
    // addScalar maps the count to a Long whatever numeric type the driver returns, which the cast
    // below relies on.
    List<Object> result = getSession().createSQLQuery(maxCountQuery).addScalar("stringCount", StandardBasicTypes.LONG).setMaxResults(1).list();
    if(result.size() < 1){
      return 0;
    }
    return (long)result.get(0);
  }

  private long getMinCountOfTranslationStrings() {
    // Ascending order makes the first row the smallest per-set string count.
    String minCountQuery = "select count(*) as stringCount from ts_string GROUP BY ts_set_id ORDER BY stringCount ASC";
    List<Object> result = getSession().createSQLQuery(minCountQuery).addScalar("stringCount", StandardBasicTypes.LONG).setMaxResults(1).list();
    if(result.size() < 1){
      return 0;
    }
    return (long)result.get(0);
  }

  @Override
  public List<Long> createAllWithBatchSize(List<TranslationString> translationStrings) {
    // The batch size comes from the set design configuration rather than from BATCH_SIZE.
    return super.createAllWithBatchSize(translationStrings,
        translationSetDesignObjectConfiguration.getCreateAllBatchSize());
  }

  @Override
  public void updateAllWithoutPrivilege(List<TranslationString> translationStrings) {
    // Passes the strings straight to the base updateAll with the configured batch size; no
    // privilege check is made here.
    super.updateAll(translationStrings, translationSetDesignObjectConfiguration.getUpdateAllBatchSize());
  }

  @Override
  public List<String> getTranslationStringUuidsBySetUuid(String translationSetUuid) {
    // The set is resolved by uuid first so the query can filter on its numeric id.
    TranslationSet translationSet = translationSetDao.getByUuid(translationSetUuid);
    DetachedCriteria crit = DetachedCriteria.forEntityName(getEntityName());
    crit.add(Restrictions.eq(TS_SET_ID_IN_TS_STRING, translationSet.getId()));
    crit.setProjection(Projections.property("uuid"));

    return crit.getExecutableCriteria(getSession()).list();
  }

  @Override
  public Map<String,List<String>> getTranslationVariablesByStringUuids(List<String> translationStringUuids, Long defaultLocaleId) {
    // Loads each listed string's text in the default locale as a TranslationVariableTransport
    // bean; locale and id are projected too, since aliasToBean sets every alias on the bean.
    ProjectionList projectionList = Projections.projectionList();
    projectionList.add(Projections.property("uuid"), "uuid");
    projectionList.add(Projections.property("tsText.translatedText"), "translatedText");
    projectionList.add(Projections.property("tsText.translationLocale"), "translationLocale");
    projectionList.add(Projections.property("tsText.id"), "id");

    DetachedCriteria detachedCriteria = DetachedCriteria.forEntityName(getEntityName())
        .createAlias("translatedTexts", "tsText")
        .add(Restrictions.and(
            Restrictions.in("uuid", translationStringUuids),
            Restrictions.eq("tsText.translationLocale.id", defaultLocaleId)
        ));

    List<TranslationVariableTransport> translationVariableTransports = detachedCriteria.setProjection(projectionList)
        .setResultTransformer(Transformers.aliasToBean(TranslationVariableTransport.class))
        .getExecutableCriteria(getSession()).list();

    Map<String,List<String>> result = new HashMap<>();
    // Variables are extracted from default-locale text only. Strings with no text in that locale
    // get no entry, and a second text for the same uuid replaces the earlier entry.
    for(TranslationVariableTransport translationVariableTransport : translationVariableTransports) {
      String primaryText = translationVariableTransport.getTranslatedText();
      result.put(translationVariableTransport.getUuid(), new ArrayList<>(TranslationVariablesExtractor
          .extractDynamicVariablesFromString(primaryText)));
    }

    return result;
  }

  @Override
  public void evict(TranslationString translationString) {
    super.evict(translationString);
  }

  /**
   * Returns pairs of text and string uuid for strings of the set whose default-locale text equals
   * any search text ignoring case, grouped by text in a case-insensitive TreeMap. Example: Save on
   * two strings and save on a third fall under one key with three pairs.
   */
  @Override
  public TreeMap<String,List<Pair<String, String>>> getTranslationStringsByMatchingTexts(List<String> searchTexts,
      TranslationSet translationSet) {
    ProjectionList projectionList = Projections.projectionList();
    projectionList.add(Projections.property("tsText.translatedText"), "translatedText");
    projectionList.add(Projections.property("uuid"), "uuid");

    // An empty search list leaves the disjunction without terms, which Hibernate renders as an
    // always-true condition, so every default-locale text of the set is returned.
    Disjunction translatedTextDisjunction = Restrictions.disjunction();
    searchTexts.stream()
        .map(value -> Restrictions.eq("tsText.translatedText", value).ignoreCase())
        .forEachOrdered(translatedTextDisjunction::add);

    DetachedCriteria detachedCriteria = DetachedCriteria.forEntityName(getEntityName())
        .createAlias("translatedTexts", "tsText")
        .add(Restrictions
            .and(
              Restrictions.eq("translationSet.id", translationSet.getId()),
              Restrictions.eq("tsText.translationLocale.id", translationSet.getDefaultLocale().getId()),
              translatedTextDisjunction)
            );

    @SuppressWarnings("unchecked")
    List<Object> translationStrings = detachedCriteria.setProjection(projectionList)
        .getExecutableCriteria(getSession()).list();

    // Each row is [translatedText, uuid] in projection order, and the text becomes the grouping
    // key.
    return translationStrings.stream().map(object -> (Object[]) object)
        .map(objArray -> Pair.of(String.valueOf(objArray[0]), String.valueOf(objArray[1])))
        .collect(Collectors.groupingBy(Pair::getLeft, () -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER), Collectors.toList()));
  }

  @Override
  public List<TranslationString> getTranslationStringsInLocaleIdsByTranslationSetId(Long setId, Set<Long> localeIds){
    // The join to text locales yields one row per matching text, so the distinct root transformer
    // keeps each string once; a string needs at least one text in one of localeIds to be included.
    DetachedCriteria detachedCriteria = DetachedCriteria.forEntityName(getEntityName());
    detachedCriteria.add(Restrictions.eq(TS_SET_ID_IN_TS_STRING, setId));
    detachedCriteria.createAlias("translatedTexts.translationLocale", "translationLocale");
    detachedCriteria.add(Restrictions.in("translationLocale.id", localeIds));
    detachedCriteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
    return super.getListByCriteria(detachedCriteria);
  }

  @Override
  public List<String> getUuidsOfDuplicateTranslationStrings(TranslationSet translationSet) {
    // Passing no search texts fetches every default-locale text of the set; uuids are then taken
    // from each group holding more than one string. Example: groups Save with [a, b] and Open with
    // [c] yield [a, b].
    List<String> uuids = new ArrayList<>();
    TreeMap<String, List<Pair<String, String>>> matchingTexts = getTranslationStringsByMatchingTexts(new ArrayList<>(), translationSet);

    matchingTexts.values()
        .stream()
        .filter(list -> list.size() > 1)
        .map(pairs -> pairs.stream().map(Pair::getRight).collect(Collectors.toList()))
        .forEach(stringUuids -> uuids.addAll(stringUuids));

    return uuids;
  }

  @Override
  @SuppressFBWarnings(
      value = "SQL_INJECTION_HIBERNATE",
      justification = "getEntityName() cannot be a source injection. It is not manipulatable by user input.")
  public int updateTranslationSetIdInTranslationString(List<Long> translationStringIds, Long translationSetId, Map<String,String> versionUuidsToUpdate) {
    // Builds a bulk HQL update that moves the strings to the new set and stamps the audit time as
    // epoch milliseconds plus the current user's id; as a bulk update it bypasses entities already
    // loaded in the session.
    Timestamp updatedTs = new Timestamp(System.currentTimeMillis());
    User updatedBy = new User(getSecurityContext().getUserRef());
    AuditInfo auditInfo = new AuditInfo();
    auditInfo.setUpdatedTs(updatedTs);
    auditInfo.setUpdatedBy(updatedBy);
    StringBuilder updateQuery = new StringBuilder(
        "UPDATE " + getEntityName()
        + " ts SET ts.translationSet.id =:translationSetId, ts.auditInfo.updatedTsLong=:updatedTs, ts.auditInfo.updatedByUser.id=:updatedBy ");

    // Each version uuid gets its own numbered WHEN pair. Rows whose current version matches no key
    // keep their version. An empty map leaves the CASE out, since a CASE needs at least one WHEN.
    updateQuery.append(versionUuidsToUpdate.isEmpty() ? "" : ", ts.versionUuid = CASE ");
    // Example: a map with key v1 and value v2 appends WHEN ts.versionUuid = :existingVersionUuid1
    // THEN :updatedVersionUuid1 between CASE and ELSE.
    int versionUuidIndex = 0;
    for (String existingVersionUuid : versionUuidsToUpdate.keySet()) {
      versionUuidIndex++;
      String whenStatement = "WHEN ts.versionUuid = :existingVersionUuid" + versionUuidIndex
                                + " THEN :updatedVersionUuid" + versionUuidIndex + " ";
      updateQuery.append(whenStatement);
    }
    updateQuery.append(versionUuidsToUpdate.isEmpty() ? "" : " ELSE ts.versionUuid END");

    updateQuery.append(" where ts.id in (:stringIds)");
    org.hibernate.query.Query query = getSession().createQuery(updateQuery.toString());
    query.setParameter("translationSetId", translationSetId);
    query.setParameter("updatedTs", auditInfo.getUpdatedTs().getTime());
    query.setParameter("updatedBy", auditInfo.getUpdatedBy().getId());
    query.setParameter("stringIds", translationStringIds);

    // The counter restarts so the binding loop numbers entries in the same iteration order as the
    // WHEN loop, pairing each key and value with its own parameters; the map must stay unchanged
    // between the two loops.
    versionUuidIndex = 0;
    for(Map.Entry<String, String> versionUuidEntry : versionUuidsToUpdate.entrySet()) {
      versionUuidIndex++;
      query.setParameter("existingVersionUuid" +versionUuidIndex, versionUuidEntry.getKey());
      query.setParameter("updatedVersionUuid"+versionUuidIndex, versionUuidEntry.getValue());
    }
    // Returns the number of rows the update changed.
    return query.executeUpdate();
  }

  @Override
  public int getCountWithLock(List<Long> translationStringIds, Long translationSetId) {
    // Id lists longer than the IN-list limit are split into batches, each locked and counted
    // separately, and the sizes are summed; the result is how many of the ids belong to the given
    // set.
    int count = 0;
    if(translationStringIds.size() <= HibernateUtils.getInOperatorMaxListSize()) {
      count = getWithLock(new HashSet<Long>(translationStringIds), translationSetId).size();
    }else {
      for(List<Long> batchTranslationStringIds : HibernateUtils.splitForInConstraint(translationStringIds)) {
        count = count + getWithLock(new HashSet<Long>(batchTranslationStringIds), translationSetId).size();
      }
    }
    return count;
  }

  @SuppressFBWarnings(
      value = "SQL_INJECTION_HIBERNATE",
      justification = "getEntityName() cannot be a source injection. It is not manipulatable by user input.")
  private List<Long> getWithLock(Set<Long> translationStringIds, Long translationSetId) {
    // Selects only ids of strings in the given set and takes a pessimistic write lock on the
    // matching rows, which stay locked until the surrounding transaction ends.
    org.hibernate.Query query = getSession().createQuery("select id from " + getEntityName() + " where translationSet.id = (:translationSetId) and id in (:translationStringIds)");
    query.setParameter("translationStringIds", translationStringIds);
    query.setParameter("translationSetId", translationSetId);
    query.setLockOptions(new LockOptions(LockMode.PESSIMISTIC_WRITE));

    return query.list();
  }

  @Override
  public PropertiesSubsetData getDuplicateTranslationStringsByTextAndSetId(String translatedText, TranslationSet translationSet, String translationStringUuid) {
    // Rows come back as [id, uuid, description, translatorNotes, translatedText] in projection
    // order.
    ProjectionList projectionList = Projections.projectionList();
    projectionList.add(Projections.property("id"), "id");
    projectionList.add(Projections.property("uuid"), "uuid");
    projectionList.add(Projections.property("description"), "description");
    projectionList.add(Projections.property("translatorNotes"), "translatorNotes");
    projectionList.add(Projections.property("tsText.translatedText"), "translatedText");

    Disjunction translatedTextDisjunction = Restrictions.disjunction();
    // Matches the text ignoring case among default-locale texts of the same set;
    // translatedTextDisjunction has no terms and adds no condition.
    DetachedCriteria detachedCriteria = DetachedCriteria.forEntityName(getEntityName())
        .createAlias("translatedTexts", "tsText")
        .add(Restrictions.eq("tsText.translatedText",translatedText).ignoreCase())
        .add(Restrictions.and(
            Restrictions.eq("translationSet.id", translationSet.getId()),
            Restrictions.eq("tsText.translationLocale.id", translationSet.getDefaultLocale().getId()),
            translatedTextDisjunction)
        );
    // A non-empty uuid excludes that string, so the given string is not counted among its own
    // duplicates.
    if(null != translationStringUuid && translationStringUuid.length() > 0) {
      detachedCriteria.add(Restrictions.ne("uuid", translationStringUuid));
    }

    @SuppressWarnings("unchecked")
    List<Object[]> translationStrings = detachedCriteria.setProjection(projectionList)
        .getExecutableCriteria(getSession()).list();

    // All matches go into one subset whose total count equals the row count; no paging applies.
    return new PropertiesSubset(translationStrings, translationStrings.size());
  }

  @Override
  public Map<Long, String> getVersionUuidsFromIds(List<Long> ids) {
    return super.getVersionUuidsFromIds(ids);
  }

  @Override
  public int getDuplicateTranslationStringsCountByTextAndSetId(String translatedText, TranslationSet translationSet, String translationStringUuid) {
    // Runs the full duplicate query and returns its row count.
    return getDuplicateTranslationStringsByTextAndSetId(translatedText, translationSet, translationStringUuid).getTotalCount();
  }
}
