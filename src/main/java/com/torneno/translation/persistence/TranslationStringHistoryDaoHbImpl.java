/*
 * Reads and writes TranslationStringHistory rows through Hibernate. Rows are keyed by the owning
 * string's id and by a shared uuid that links the successive versions of one string. Lookups that
 * take lists of ids split them into batches below the IN-list limit from HibernateUtils and merge
 * the results. Version numbers come from the order of row ids within one uuid. Paged queries go
 * through the inherited criteria methods, but the name property is kept out of the database
 * projection and filled in afterwards from loaded entities, while bulk updates and deletes are
 * issued as HQL on the current session.
 */
package com.torneno.translation.persistence;

import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.query.Query;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;
import com.torneno.rdbms.hb.HibernateUtils;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.user.User;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.translation.config.TranslationSetDesignObjectConfiguration;
import com.google.common.collect.ImmutableSet;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class TranslationStringHistoryDaoHbImpl extends GenericDaoHbImpl<TranslationStringHistory, Long> implements TranslationStringHistoryDao {

    /**
     * Supplies only the batch size used by createAllWithBatchSize.
     */
    private final TranslationSetDesignObjectConfiguration translationSetDesignObjectConfiguration;
    /**
     * Property name of the owning string's id, used to look up history ids by string id.
     */
    public static final String TRANSLATION_STRING_ID = "translationStringId";

    public TranslationStringHistoryDaoHbImpl(DaoContext daoContext, TranslationSetDesignObjectConfiguration translationSetDesignObjectConfiguration) {
        super(daoContext);
        this.translationSetDesignObjectConfiguration = translationSetDesignObjectConfiguration;
    }

    public Class<? extends TranslationStringHistory> getEntityClass() {
        return TranslationStringHistory.class;
    }

    @Override
    public void deleteByStringIds(List<Long> translationStringIds) {
        Session session = getSession();
        // Lists shorter than the IN-list limit go out as one delete, and longer ones are split by
        // HibernateUtils so each statement stays under the limit; every batch uses the one session
        // taken above.
        if (translationStringIds.size() < HibernateUtils.getInOperatorMaxListSize())
            deleteBatchByStringIds(translationStringIds, session);
        else {
            for (List<Long> batchTranslationStringIds : HibernateUtils.splitForInConstraint(translationStringIds)) {
                deleteBatchByStringIds(batchTranslationStringIds, session);
            }
        }
    }

    @Override
    public Set<Long> getTranslatedTextIdsInHistoricalVersionsGivenTranslationStringIds(List<Long> translationStringIds){
        Set<Long> translatedTextIds = new HashSet<>();
        // Two steps: history ids are first looked up through the translationStringId property,
        // then those history ids, not the input ids, are batched against the IN-list limit; the
        // batch results are merged into one HashSet, so ids repeated across batches collapse.
        List<Long> translationStringHistoryIds = getIdsFromProperty(TRANSLATION_STRING_ID, translationStringIds);
        if (translationStringHistoryIds.size() < HibernateUtils.getInOperatorMaxListSize()) {
            translatedTextIds.addAll(getBatchTranslatedTextIdsInHistoricalVersionsGivenTranslationStringIds(translationStringHistoryIds));
        } else {
            for (List<Long> batchTranslationStringHistoryIds : HibernateUtils.splitForInConstraint(translationStringHistoryIds)) {
                translatedTextIds.addAll(getBatchTranslatedTextIdsInHistoricalVersionsGivenTranslationStringIds(batchTranslationStringHistoryIds));
            }
        }
        return translatedTextIds;
    }

    @Override
    public Set<Long> getTSVariableHistoryIdsInGivenTranslationStringIds(List<Long> translationStringIds){
        Set<Long> translationVariableHistoryIds = new HashSet<>();
        // Same two-step pattern as the translated-text lookup, but it collects the ids of the
        // linked variable history rows.
        List<Long> translationStringHistoryIds = getIdsFromProperty(TRANSLATION_STRING_ID, translationStringIds);
        if (translationStringHistoryIds.size() < HibernateUtils.getInOperatorMaxListSize()) {
            translationVariableHistoryIds.addAll(getBatchTSVariableHistoryIdsInGivenTranslationStringIds(translationStringHistoryIds));
        } else {
            for (List<Long> batchTranslationStringHistoryIds : HibernateUtils.splitForInConstraint(translationStringHistoryIds)) {
                translationVariableHistoryIds.addAll(getBatchTSVariableHistoryIdsInGivenTranslationStringIds(batchTranslationStringHistoryIds));
            }
        }
        return translationVariableHistoryIds;
    }

    @Override
    public TranslationStringHistory getTranslationStringHistoryByUuidAndVersion(String uuid, Integer version){
        // Rows sharing the uuid are ordered by id ascending and the version argument is used as a
        // zero-based position in that list, so version 0 is the oldest row; a version at or beyond
        // the row count makes get throw IndexOutOfBoundsException.
        DetachedCriteria criteria = DetachedCriteria.forEntityName(getEntityName())
                .add(Restrictions.eq("uuid", uuid))
                .addOrder(Order.asc("id"))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        return (TranslationStringHistory) criteria.getExecutableCriteria(getSession()).list().get(version);
    }

    @Override
    public PropertiesSubset query(Query query) {
        // The same supplier serves as the filter and the load criteria source, and each call
        // builds a fresh Criteria, so the two queries share no criteria state.
        Supplier<Criteria> supplier = () -> getSession().createCriteria(TranslationStringHistory.class);
        return super.query(supplier, supplier, query);
    }

    @Override
    public List<TranslationStringHistory> getTranslationStringHistoryFromTranslationStringByUuid(String uuid) {
        // Returns every version row for the uuid, oldest first by id; an unknown uuid gives an
        // empty list.
        DetachedCriteria criteria = DetachedCriteria.forEntityName(getEntityName())
                .add(Restrictions.eq("uuid", uuid))
                .addOrder(Order.asc("id"))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        return (List<TranslationStringHistory>) criteria.getExecutableCriteria(getSession()).list();
    }

    @Override
    public List<TranslationStringHistory> getTranslationStringHistoryFromVersionUuid(List<String> versionUuids) {
        // Matches rows whose versionUuid is in the list, with no ordering applied, and the whole
        // list goes into one IN clause without batching.
        DetachedCriteria dCrit = DetachedCriteria.forEntityName(getEntityName());
        dCrit.add(Restrictions.in("versionUuid", versionUuids));
        dCrit.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        return (List<TranslationStringHistory>) dCrit.getExecutableCriteria(getSession()).list();
    }

    @Override
    public Map<Long, Integer> getVersionIdToVersionNumMapping(String uuid) {
        // Ids come back ascending, so list position gives the version: the first n-1 rows get 1 to
        // n-1 and the newest gets -1. For ids [10, 14, 20] the map is {10=1, 14=2, 20=-1}; a
        // single row maps to -1, and an unknown uuid gives an empty map.
        List<Long> historicalVersionsInAscendingOrder = getAllIdsByUuid(uuid);
        Map<Long, Integer> historicalVersionIdsWithVersionNumber = new HashMap<>();
        int maxVersion = historicalVersionsInAscendingOrder.size();
        for(int index = 1; index <= maxVersion; index ++) {
            int versionNumber = index == maxVersion ? -1 : index;
            historicalVersionIdsWithVersionNumber.put(historicalVersionsInAscendingOrder.get(index - 1), versionNumber);
        }
        return historicalVersionIdsWithVersionNumber;
    }

    @Override
    public Map<Integer, Long> getVersionNumToVersionIdMapping(String uuid) {
        // Inverse of getVersionIdToVersionNumMapping, built the same way; for ids [10, 14, 20] it
        // yields {1=10, 2=14, -1=20}, so the newest row is found under key -1.
        List<Long> historicalVersionsInAscendingOrder = getAllIdsByUuid(uuid);
        Map<Integer, Long> historicalVersionNumberWithVersionIds = new HashMap<>();
        int maxVersion = historicalVersionsInAscendingOrder.size();
        for(int index = 1; index <= maxVersion; index ++) {
            int versionNumber = index == maxVersion ? -1 : index;
            historicalVersionNumberWithVersionIds.put(versionNumber, historicalVersionsInAscendingOrder.get(index - 1));
        }
        return historicalVersionNumberWithVersionIds;
    }

    @Override
    public int getCurrentVersionNumber(String uuid) {
        // The current version number is the count of rows sharing the uuid, so three stored
        // versions give 3; the long count is narrowed to int.
        DetachedCriteria detachedCriteria = DetachedCriteria.forEntityName(getEntityName());
        detachedCriteria.add(Restrictions.eq("uuid", uuid));
        return (int) getCountByCriteria(detachedCriteria);
    }

    @Override
    public List<Long> createAll(List<TranslationStringHistory> translationStringHistoryList){
        return create(translationStringHistoryList);
    }

    protected PropertiesSubset getPagedPropertiesByCriteriaWithProjectionList(Criteria filterCriteria, Criteria loadCriteria, int identifierIndex,
                                                                              List<String> projectionPropertyNames, Query query) {
        // Sort entries on name are removed and a sort on the id parameter is appended after the
        // remaining entries, which keep their order; the start index and batch size are kept
        // unchanged.
        PagingInfo pagingInfo = query.getPagingInfo();
        PagingInfo filteredPagingInfo = pagingInfo;
        boolean hasNameSort = pagingInfo.getSort()
                .stream()
                .filter(sortInfo -> sortInfo.getField().equals(ObjectPropertyName.NAME.getBackendPropertyName()))
                .findAny()
                .isPresent();
        if (hasNameSort) {
            List<SortInfo> updatedSortInfo = pagingInfo.getSort().stream().filter(sortInfo -> !sortInfo.getField().equals(ObjectPropertyName.NAME.getBackendPropertyName())).collect(Collectors.toList());
            updatedSortInfo.add(new SortInfo(ObjectPropertyName.ID.getParameterName(), true));
            filteredPagingInfo = new PagingInfo(pagingInfo.getStartIndex(), pagingInfo.getBatchSize(), updatedSortInfo);
        }

        PropertiesSubset propertiesSubset = getPagedPropertiesByCriteria(filterCriteria, filteredPagingInfo, true, loadCriteria, true, identifierIndex);
        // When name is not projected, the database result is returned unchanged.
        if (!projectionPropertyNames.contains(ObjectPropertyName.NAME.getBackendPropertyName())) {
            return propertiesSubset;
        }
        // Database rows lack the name column, so positions differ: indexOfName and actualIdIndex
        // index the full projection list, while updatedTimeStampIndex indexes the list with name
        // removed, which matches the layout of the returned rows.
        int indexOfName = projectionPropertyNames.indexOf(ObjectPropertyName.NAME.getBackendPropertyName());
        int actualIdIndex = projectionPropertyNames.indexOf(getIdentifierPropertyName());
        int updatedTimeStampIndex = projectionPropertyNames.stream().filter(col -> !col.equals(ObjectPropertyName.NAME.getBackendPropertyName())).collect(
                Collectors.toList()).indexOf(ObjectPropertyName.MODIFIED_AT.getBackendPropertyName());
        // Ids from the page are loaded as entities in one call to build an id-to-name map.
        Set<Long> ids = new HashSet<>();
        for (Object[] result : propertiesSubset.getResults()) {
            ids.add(Long.parseLong(result[identifierIndex].toString()));
        }
        Map<Long, String> idToNameMap = get(ids).stream().collect(Collectors.toMap(TranslationStringHistory::getId, TranslationStringHistory::getName));
        PropertiesSubset.PropertiesSubsetBuilder propertiesSubsetBuilder = new PropertiesSubset.PropertiesSubsetBuilder(pagingInfo, projectionPropertyNames);
        for (Object[] result : propertiesSubset.getResults()) {
            Object[] actualData = new Object[projectionPropertyNames.size()];
            // Each row is widened by one slot: for projection [id, name, modifiedAt] and row [5,
            // 1700], indexOfName is 1, result[1..] lands at actualData[2] and result[0] at
            // actualData[0], giving [5, null, 1700] before the name is set.
            if (indexOfName < projectionPropertyNames.size()) {
                System.arraycopy(result, indexOfName, actualData, indexOfName + 1, result.length - indexOfName);
            }
            if (indexOfName > 0) {
                System.arraycopy(result, 0, actualData, 0, indexOfName);
            }
            String name = idToNameMap.get(actualData[actualIdIndex]);
            // An empty name is replaced by the name of the page row with the largest modifiedAt
            // value, found by sorting the page's timestamps in descending order and taking the
            // first row that holds it; when modifiedAt is not projected, the empty name is kept.
            if (name.isEmpty() && updatedTimeStampIndex != -1) {
                List<Long> timeStampList = propertiesSubset.getResults().stream().map(res -> (Long) res[updatedTimeStampIndex]).collect(Collectors.toList());
                Long currentVersionTimeStamp = (Long) Arrays.stream(timeStampList.toArray()).sorted(Collections.reverseOrder()).findFirst().orElse(0);
                int currentVersionIndex = timeStampList.indexOf(currentVersionTimeStamp);
                Long currentVersionId = (Long) propertiesSubset.getResults().get(currentVersionIndex)[identifierIndex];
                actualData[indexOfName] = idToNameMap.get(currentVersionId);
            }
            else {
                actualData[indexOfName] = name;
            }
            propertiesSubsetBuilder.addToResults(Collections.singletonList(actualData));
        }
        // The total count is carried over from the database result, since rows were rewritten but
        // none added or removed.
        propertiesSubsetBuilder.addToTotalCount(propertiesSubset.getTotalCount());
        return propertiesSubsetBuilder.build();
    }

    /**
     * Every property except name is reported as supported; name values in paged results are filled
     * from loaded entities instead.
     */
    protected boolean isPropertySupported(String propertyName) {
        return !propertyName.equals(ObjectPropertyName.NAME.getBackendPropertyName());
    }

    private List<Long> getAllIdsByUuid(String uuid) {
        // Projects only ids in ascending order, so callers can read version order from list
        // position.
        Criteria criteria = getSession().createCriteria(getEntityName());
        criteria.add(Restrictions.eq(ObjectPropertyName.UUID.getBackendPropertyName(), uuid));
        criteria.addOrder(Order.asc(ObjectPropertyName.ID.getBackendPropertyName()));
        criteria.setProjection(Projections.id());
        return (List<Long>) criteria.list();
    }

    @Override
    public List<Long> createAllWithBatchSize(List<TranslationStringHistory> translationStringHistories) {
        // Batch size comes from the translation set configuration rather than from a caller
        // argument.
        return super.createAllWithBatchSize(translationStringHistories, translationSetDesignObjectConfiguration.getCreateAllBatchSize());
    }

    private Set<Long> getBatchTranslatedTextIdsInHistoricalVersionsGivenTranslationStringIds(List<Long> translationStringHistoryIds){
        // Projects the ids of the translatedTexts collection for the given history rows;
        // ImmutableSet.copyOf collapses repeats, and the public method merges these sets into its
        // own HashSet.
        DetachedCriteria dCrit = DetachedCriteria.forEntityName(getEntityName());
        dCrit.add(Restrictions.in("id", translationStringHistoryIds));
        ProjectionList translationTextProjection = Projections.projectionList();
        translationTextProjection.add(Projections.property("translatedTexts.id"));
        dCrit.setProjection(translationTextProjection);
        dCrit.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        return ImmutableSet.copyOf((List<Long>) dCrit.getExecutableCriteria(getSession()).list());
    }

    private Set<Long> getBatchTSVariableHistoryIdsInGivenTranslationStringIds(List<Long> translationStringHistoryIds){
        // Same as the translated-text query, but it projects the ids of the
        // translationStringVariablesHistory collection.
        DetachedCriteria dCrit = DetachedCriteria.forEntityName(getEntityName());
        dCrit.add(Restrictions.in("id", translationStringHistoryIds));
        ProjectionList translationVariableProjection = Projections.projectionList();
        translationVariableProjection.add(Projections.property("translationStringVariablesHistory.id"));
        dCrit.setProjection(translationVariableProjection);
        dCrit.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        return ImmutableSet.copyOf((List<Long>) dCrit.getExecutableCriteria(getSession()).list());
    }

    private void deleteBatchByStringIds(List<Long> translationStringIds, Session session) {
        // A bulk HQL delete does not go through Hibernate cascades or loaded entity state; the
        // entity name is concatenated into the statement, while the ids go in as a bound list
        // parameter.
        org.hibernate.query.Query query = session.createQuery("delete " + getEntityName() + " where translationStringId in (:translationStringIds)");
        query.setParameter("translationStringIds", translationStringIds);
        query.executeUpdate();
    }

    @Override
    public void updateTranslationSetIdInTranslationString(List<Long> translationStringIds, Long translationSetId, Map<String, String> versionUuidsToUpdate) {
        // Audit values are built once, so every updated row gets the same timestamp and user; the
        // timestamp is bound as epoch milliseconds into updatedTsLong.
        Timestamp updatedTs = new Timestamp(System.currentTimeMillis());
        User updatedBy = new User(getSecurityContext().getUserRef());
        AuditInfo auditInfo = new AuditInfo();
        auditInfo.setUpdatedTs(updatedTs);
        auditInfo.setUpdatedBy(updatedBy);
        // One bulk update sets the set id and audit fields on every matching row, and rewrites
        // versionUuid through a CASE expression when there are version uuids to map.
        StringBuilder updateQuery = new StringBuilder("UPDATE " + getEntityName() + " tsh " +
                "SET tsh.translationSet.id =:translationSetId, tsh.auditInfo.updatedTsLong=:updatedTs, tsh.auditInfo.updatedByUser.id=:updatedBy ");
        updateQuery.append(versionUuidsToUpdate.isEmpty() ? "" : ", tsh.versionUuid = CASE ");
        int versionUuidIndex = 0;

        // Parameters are numbered from 1 in map iteration order; for example, one entry a->b gives
        // "WHEN tsh.versionUuid = :existingVersionUuid1 THEN :updatedVersionUuid1".
        for (String existingVersionUuid : versionUuidsToUpdate.keySet()) {
            versionUuidIndex++;
            String whenStatement = "WHEN tsh.versionUuid = :existingVersionUuid" + versionUuidIndex + " THEN :updatedVersionUuid" + versionUuidIndex + " ";
            updateQuery.append(whenStatement);
        }
        // Rows whose versionUuid is not a key in the map keep their value. An empty map leaves the
        // CASE out, since a CASE needs at least one WHEN.
        updateQuery.append(versionUuidsToUpdate.isEmpty() ? "" : " ELSE tsh.versionUuid END");
        updateQuery.append(" where translationStringId in (:stringIds)");
        org.hibernate.query.Query query = getSession().createQuery(updateQuery.toString());
        query.setParameter("translationSetId", translationSetId);
        query.setParameter("updatedTs", auditInfo.getUpdatedTs().getTime());
        query.setParameter("updatedBy", auditInfo.getUpdatedBy().getId());
        query.setParameter("stringIds", translationStringIds);
        // The counter restarts so that entrySet walks the same map in the same order as keySet did
        // above; the map must not change between the two loops, or a number would bind to the
        // wrong pair.
        versionUuidIndex = 0;
        for(Map.Entry<String, String> versionUuidEntry : versionUuidsToUpdate.entrySet()) {
            versionUuidIndex++;
            query.setParameter("existingVersionUuid" + versionUuidIndex, versionUuidEntry.getKey());
            query.setParameter("updatedVersionUuid" + versionUuidIndex, versionUuidEntry.getValue());
        }
        query.executeUpdate();
    }
}
