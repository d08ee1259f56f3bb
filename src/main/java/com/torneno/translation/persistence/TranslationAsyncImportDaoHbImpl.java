/*
 * Looks up asynchronous import records, adding to the generic DAO operations a query for the most
 * recent import into a given set.
 */
package com.torneno.translation.persistence;

import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class TranslationAsyncImportDaoHbImpl extends GenericDaoHbImpl<TranslationAsyncImport, Long> implements TranslationAsyncImportDao {

  public TranslationAsyncImportDaoHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  public Class<? extends TranslationAsyncImport> getEntityClass() {
    return TranslationAsyncImport.class;
  }

  /**
   * Filters on the entity property translationSetId, sorts by id descending and caps the result at
   * one row, so uniqueResult returns that row, or null when the set has no imports.
   */
  @Override
  public TranslationAsyncImport findLatestBySetId(Long translationSetId) {
    // Ids grow with every import, so the highest id is the latest one.
    return (TranslationAsyncImport) getSession().createCriteria(getEntityName())
        .add(Restrictions.eq("translationSetId", translationSetId))
        .addOrder(Order.desc("id"))
        .setMaxResults(1)
        .uniqueResult();
  }
}
