/*
 * Gives TranslatedText rows the generic DAO operations of GenericDaoHbImpl; getEntityClass is what
 * tells the base class which entity it handles.
 */
package com.torneno.translation.persistence;

import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

public class TranslatedTextDaoHbImpl extends GenericDaoHbImpl<TranslatedText, Long> implements TranslatedTextDao {

  public TranslatedTextDaoHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  public Class<? extends TranslatedText> getEntityClass() {
    return TranslatedText.class;
  }
}
