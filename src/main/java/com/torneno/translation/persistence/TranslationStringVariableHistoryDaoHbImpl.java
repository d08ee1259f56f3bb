/*
 * Hibernate DAO for variable history rows. It finds the oldest stored row that matches a live
 * variable's uuid and name exactly, and it loads rows by id.
 */
package com.torneno.translation.persistence;

import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class TranslationStringVariableHistoryDaoHbImpl extends GenericDaoHbImpl<TranslationStringVariableHistory, Long>
    implements TranslationStringVariableHistoryDao {

  public TranslationStringVariableHistoryDaoHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  public Class<? extends TranslationStringVariableHistory> getEntityClass() {
    return TranslationStringVariableHistory.class;
  }

  @Override
  public TranslationStringVariableHistory getTranslationStringVariableHistory(TranslationStringVariable translationStringVariable) {
    // A variable with a null uuid or name returns null without running a query, so it never
    // matches a stored row.
    if (translationStringVariable.getUuid() == null || translationStringVariable.getName() == null) {
      return null;
    }
    // Imports may have stored the same uuid and name more than once; the oldest row is reused.
    return (TranslationStringVariableHistory) getSession().createCriteria(getEntityName())
        .add(Restrictions.eq("uuid", translationStringVariable.getUuid()))
        .add(Restrictions.eq("name", translationStringVariable.getName()))
        .addOrder(Order.asc("id"))
        .setMaxResults(1)
        .uniqueResult();
  }

  @Override
  public TranslationStringVariableHistory getById(Long id) {
    return get(id);
  }
}
