/*
 * Implements the locale DAO on Hibernate. Simple lookups go through the generic base class. The
 * two most-used queries run native SQL over the translation set tables, take the locale id from
 * the top row and load the entity with a second lookup.
 */
package com.torneno.translation.persistence;

import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.util.List;
import java.util.Locale;

import org.hibernate.type.StandardBasicTypes;

public class TranslationLocaleDaoHbImpl extends GenericDaoHbImpl<TranslationLocale, Long> implements TranslationLocaleDao {

  public TranslationLocaleDaoHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  public Class<? extends TranslationLocale> getEntityClass() {
    return TranslationLocale.class;
  }

  @Override
  public List<TranslationLocale> getAll() {
    return super.getAll();
  }

  @Override
  public TranslationLocale getByJavaLocale(Locale locale) {
    // Matches on the stored language tag, so locale must be non-null. For example, Locale.US is
    // looked up as "en-US".
    return super.getUniqueResultByProperty("localeLanguageTag", locale.toLanguageTag());
  }

  @Override
  public TranslationLocale getMostUsedPrimaryLocale() {
    // Counts translation sets per default locale id and sorts by count, descending. Equal counts
    // have no stated order, so which of several tied locales wins is up to the database.
    String mostUsedPrimaryLocaleIdQuery = "select count(default_locale_id) as countOfLocales, default_locale_id " +
        "from ts_set " +
        "GROUP BY default_locale_id " +
        "ORDER BY countOfLocales DESC";

    List<Object[]> resultList = getSession().createSQLQuery(mostUsedPrimaryLocaleIdQuery)
                                            .addScalar("countOfLocales", StandardBasicTypes.INTEGER)
                                            .addScalar("default_locale_id", StandardBasicTypes.LONG)
                                            .list();

    if(resultList.size() < 1) {
      return null;
    }

    Object[] result = resultList.get(0);
    // Index 1 holds the id, following the addScalar order of count then id.
    Long mostUsedPrimaryLocaleId = (Long) result[1];

    return get(mostUsedPrimaryLocaleId);
  }

  @Override
  public TranslationLocale getMostUsedSupportedLocale() {
    String mostUsedSupportedLocaleIdQuery = "select count(*) as localeCount, ts_locale_id " +
        "from ts_set_to_ts_locale tsttl " +
        "where not exists (select 1 from ts_set ts where tsttl.ts_set_id = ts.id and tsttl.ts_locale_id = ts.default_locale_id) " +
        "GROUP BY ts_locale_id " +
        "ORDER BY localeCount desc";

    List<Object[]> resultList = getSession().createSQLQuery(mostUsedSupportedLocaleIdQuery)
      .addScalar("localeCount", StandardBasicTypes.INTEGER)
      .addScalar("ts_locale_id", StandardBasicTypes.LONG)
      .list();

    if(resultList.size() < 1) {
      return null;
    }

    Object[] result = resultList.get(0);
    Long mostUsedSupportedLocaleId = (Long) result[1];

    return get(mostUsedSupportedLocaleId);
  }
}
