/*
 * Hibernate DAO for translation string variables. The bulk methods split their id or uuid lists
 * into chunks that fit the database's IN-list limit, run one HQL statement per chunk, and merge
 * the results in memory. The lookups join each variable to its string, and to the string's set
 * where needed, so a variable uuid maps to data naming its string.
 */
package com.torneno.translation.persistence;

import com.torneno.expr.lor.supplier.TranslationStringVariableData;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;
import com.torneno.rdbms.hb.HibernateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TranslationStringVariableDaoHbImpl extends GenericDaoHbImpl<TranslationStringVariable, Long> implements TranslationStringVariableDao {

  public TranslationStringVariableDaoHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  public Class<? extends TranslationStringVariable> getEntityClass() {
    return TranslationStringVariable.class;
  }

  @Override
  public void deleteByTranslationStringIds(List<Long> translationStringIds) {
    // An empty list returns early without running a query.
    if (translationStringIds.isEmpty()) {
      return;
    }
    // HQL bulk deletes skip the session's loaded entities, so variables already loaded in this
    // session still look present afterwards.
    for (List<Long> batchIds : HibernateUtils.splitForInConstraint(translationStringIds)) {
      getSession().createQuery("delete from " + getEntityName() + " where translationString.id in (:stringIds)")
          .setParameterList("stringIds", batchIds)
          .executeUpdate();
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public Map<String, TranslationStringVariableData> getTranslationVariableDataByVariableUuid(Set<String> variableUuids) {
    Map<String, TranslationStringVariableData> variableDataByUuid = new HashMap<>();
    if (variableUuids.isEmpty()) {
      return variableDataByUuid;
    }
    List<String> uuids = new ArrayList<>(variableUuids);
    // Example: with 2500 uuids and a limit of 1000, the chunks are [0,1000), [1000,2000) and
    // [2000,2500); Math.min cuts off the last one.
    int batchSize = HibernateUtils.getInOperatorMaxListSize();
    for (int start = 0; start < uuids.size(); start += batchSize) {
      List<Object[]> rows = getSession().createQuery("select v.uuid, v.name, s.uuid, ts.name, ts.uuid from " + getEntityName()
              + " v join v.translationString s join s.translationSet ts where v.uuid in (:uuids)")
          .setParameterList("uuids", uuids.subList(start, Math.min(start + batchSize, uuids.size())))
          .list();
      // The columns are variable uuid, variable name, string uuid, set name and set uuid, and the
      // constructor takes them in the order 2, 1, 3, 4. Inner joins drop variables that have no
      // string or set. If two rows share a uuid, the later row wins.
      for (Object[] row : rows) {
        variableDataByUuid.put((String) row[0],
            new TranslationStringVariableData((String) row[2], (String) row[1], (String) row[3], (String) row[4]));
      }
    }
    return variableDataByUuid;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Set<String> getAllTranslationVariableUuids() {
    // The HashSet removes duplicate uuids.
    return new HashSet<>(getSession().createQuery("select uuid from " + getEntityName()).list());
  }

  @Override
  public TranslationStringVariableCacheData getTranslationStringVariableCacheData(String variableUuid) {
    // The inner join makes a variable with no string return null. If several variables share the
    // uuid, any one of them may be picked, since there is no ordering.
    List<?> stringUuids = getSession().createQuery("select s.uuid from " + getEntityName()
            + " v join v.translationString s where v.uuid = :uuid")
        .setParameter("uuid", variableUuid)
        .setMaxResults(1)
        .list();
    return stringUuids.isEmpty() ? null : new TranslationStringVariableCacheData((String) stringUuids.get(0));
  }
}
