package com.torneno.translation.persistence;

import com.torneno.rdbms.hb.HibernateUtils;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Native SQL for the strings grid of one translation set. The data statement returns one row per
 * string: a column for each of getProperties(), in list order and named by the property's column
 * name, then one text column per getLocaleIds() entry. The count statement returns the number of
 * strings matching the same filters. Values are always bound as parameters.
 *
 * The six stored properties are selected as bare ts_string columns, and every other column is an
 * expression with an alias, because some drivers report the underlying column name of an aliased
 * bare column. Subclasses hold only what their database does differently. Instances are shared, so
 * they keep no state.
 */
public abstract class TranslationStringDaoQuerySqlConverter {

  /**
   * A correlated fragment that refers to the outer alias ts, so it only works inside statements
   * that select FROM ts_string ts.
   */
  private static final String TEXTS_OF_STRING =
      "FROM ts_string_to_ts_text j JOIN ts_text t ON t.id = j.ts_text_id WHERE j.ts_string_id = ts.id";
  // MAX keeps a scalar result even if a string had two texts in one locale.
  private static final String TEXT_IN_LOCALE = "(SELECT MAX(t.translated_text) " + TEXTS_OF_STRING + " AND t.ts_locale_id = ?)";
  /**
   * The primary text is the string's text in the default locale of its set.
   */
  private static final String PRIMARY_TEXT = "(SELECT MAX(t.translated_text) " + TEXTS_OF_STRING
      + " AND t.ts_locale_id = (SELECT s.default_locale_id FROM ts_set s WHERE s.id = ts.ts_set_id))";
  // A string needs translations while an enabled locale of its set has no text for it.
  private static final String NEEDS_TRANSLATIONS = "EXISTS (SELECT 1 FROM ts_set_to_ts_locale sl WHERE sl.ts_set_id = ts.ts_set_id"
      + " AND NOT EXISTS (SELECT 1 " + TEXTS_OF_STRING + " AND t.ts_locale_id = sl.ts_locale_id AND t.translated_text IS NOT NULL))";
  /**
   * Locale columns are locale_column_0, locale_column_1, … in getLocaleIds() order. getOrderKeys
   * sorts by these aliases, so both places depend on this prefix.
   */
  private static final String LOCALE_COLUMN_PREFIX = "locale_column_";
  /**
   * The escape character is itself escaped by escapeLike, so a term "50%_!" becomes "50!%!_!!".
   */
  private static final String LIKE_ESCAPE = "!";

  public PreparedStatement getDataQueryPreparedStatement(Connection connection, TranslationStringDaoQuery query) throws SQLException {
    List<Object> params = new ArrayList<>();
    List<String> columns = new ArrayList<>();
    for (TranslationStringProperty property : query.getProperties()) {
      if (property == TranslationStringProperty.PRIMARY_TEXT) {
        columns.add(PRIMARY_TEXT + " AS " + property.getColumnName());
      } else if (property == TranslationStringProperty.DEPENDENTS) {
        // No table of this module records what depends on a string.
        columns.add("CAST(0 AS " + getBigIntType() + ") AS " + property.getColumnName());
      } else {
        columns.add("ts." + property.getColumnName());
      }
    }
    // Locale ids are bound first because their placeholders sit in the select list, before those
    // of WHERE.
    List<Long> localeIds = query.getLocaleIds();
    for (int i = 0; i < localeIds.size(); i++) {
      columns.add(TEXT_IN_LOCALE + " AS " + LOCALE_COLUMN_PREFIX + i);
      params.add(localeIds.get(i));
    }

    // Start index 21 with batch size 20 gives OFFSET 20 FETCH NEXT 20. A start index of 0 or less
    // is clamped to offset 0.
    PagingInfo pagingInfo = query.getPagingInfo();
    List<String> orderKeys = new ArrayList<>();
    List<Object> orderParams = new ArrayList<>();
    // Order keys are built before the FROM clause because they decide the join. Their parameters
    // are held back until after the WHERE parameters, matching placeholder order.
    boolean modifierSort = getOrderKeys(query, pagingInfo, orderKeys, orderParams);

    StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns)).append(" FROM ts_string ts");
    // LEFT JOIN so strings whose updater has no usr row are still returned, sorting as a null
    // username.
    if (modifierSort) {
      sql.append(" LEFT JOIN usr u ON u.id = ts.updated_by");
    }
    appendWhere(sql, params, query);
    // A batch size of zero returns no rows but keeps the statement and its parameters unchanged.
    if (pagingInfo.getBatchSize() == 0) {
      sql.append(" AND 1 = 0");
    }
    sql.append(" ORDER BY ").append(String.join(", ", orderKeys));
    // Order parameters go after the WHERE ones and before the paging ones.
    params.addAll(orderParams);
    // The start index is 1-based; a negative batch size means every row from the start index.
    appendPaging(sql, params, Math.max(pagingInfo.getStartIndex() - 1, 0),
        pagingInfo.getBatchSize() > 0 ? pagingInfo.getBatchSize() : null);
    return prepare(connection, sql, params);
  }

  /**
   * Same filters as the data statement, but with no join, order, paging or zero-batch check, so a
   * zero batch size still gets the full count.
   */
  public PreparedStatement getTotalCountPreparedStatement(Connection connection, TranslationStringDaoQuery query) throws SQLException {
    List<Object> params = new ArrayList<>();
    StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ts_string ts");
    appendWhere(sql, params, query);
    return prepare(connection, sql, params);
  }

  private void appendWhere(StringBuilder sql, List<Object> params, TranslationStringDaoQuery query) {
    // The set id is always the first WHERE parameter.
    sql.append(" WHERE ts.ts_set_id = ?");
    params.add(query.getTranslationSetId());
    if (query.getLastModifiedUserIds() != null && !query.getLastModifiedUserIds().isEmpty()) {
      sql.append(" AND ").append(in("ts.updated_by", query.getLastModifiedUserIds(), params));
    }
    // Unlike empty user ids or string ids, an empty uuid set here matches nothing, because in()
    // turns it into 1 = 0.
    if (query.isWithinUuidQuery()) {
      sql.append(" AND ").append(in("ts.uuid", query.withinUuids(), params));
    }
    if (query.getStringIds() != null && !query.getStringIds().isEmpty()) {
      sql.append(" AND ").append(in("ts.id", query.getStringIds(), params));
    }
    // updated_ts holds epoch milliseconds.
    if (query.getFromDate() != null) {
      sql.append(" AND ts.updated_ts >= ?");
      // Both date bounds are inclusive.
      params.add(query.getFromDate().getTime());
    }
    if (query.getToDate() != null) {
      sql.append(" AND ts.updated_ts <= ?");
      params.add(query.getToDate().getTime());
    }
    if (query.getSearchTerm() != null && !query.getSearchTerm().isEmpty()) {
      appendSearch(sql, params, query);
    }
    if (query.needsTranslationsOnly()) {
      sql.append(" AND ").append(NEEDS_TRANSLATIONS);
    }
  }

  /**
   * The term matches anywhere in a searchable property or in the text of a search locale. With
   * nothing to search in, nothing matches.
   */
  private void appendSearch(StringBuilder sql, List<Object> params, TranslationStringDaoQuery query) {
    String pattern = "%" + escapeLike(query.getSearchTerm()) + "%";
    List<String> conditions = new ArrayList<>();
    // Copying to a set drops repeated properties while keeping their order, so each property adds
    // one condition and one parameter.
    for (TranslationStringProperty property : ImmutableSet.copyOf(query.getSearchProperties())) {
      if (property.isSearchable()) {
        conditions.add(getLikeCondition("ts." + property.getColumnName()) + " ESCAPE '" + LIKE_ESCAPE + "'");
        params.add(pattern);
      }
    }
    if (!query.getLocaleIdSearch().isEmpty()) {
      // in() adds the locale parameters before the pattern, matching their order in this EXISTS.
      conditions.add("EXISTS (SELECT 1 " + TEXTS_OF_STRING + " AND " + in("t.ts_locale_id", ImmutableSet.copyOf(query.getLocaleIdSearch()), params)
          + " AND " + getLikeCondition("t.translated_text") + " ESCAPE '" + LIKE_ESCAPE + "')");
      params.add(pattern);
    }
    sql.append(" AND ").append(conditions.isEmpty() ? "1 = 0" : "(" + String.join(" OR ", conditions) + ")");
  }

  private String escapeLike(String term) {
    StringBuilder escaped = new StringBuilder();
    for (char c : term.toCharArray()) {
      if (getLikeSpecialCharacters().indexOf(c) >= 0) {
        escaped.append(LIKE_ESCAPE);
      }
      escaped.append(c);
    }
    return escaped.toString();
  }

  /**
   * Sort fields are column names of TranslationStringProperty or "locale-<id>"; others are ignored.
   * A sorted text that is also selected is sorted by its alias. The id breaks ties, so pages are
   * stable. Returns whether the modifier's username is needed.
   */
  private boolean getOrderKeys(TranslationStringDaoQuery query, PagingInfo pagingInfo, List<String> keys, List<Object> params) {
    boolean modifierSort = false;
    Set<Object> sorted = new HashSet<>();
    // With no sort, only the ts.id tie-breaker is used.
    List<SortInfo> sorts = pagingInfo.hasSort() ? pagingInfo.getSort() : Collections.emptyList();
    for (SortInfo sort : sorts) {
      boolean ascending = sort.isAscending();
      if (sort.getField().startsWith(TranslationStringDaoHbImpl.LOCALE_FIELD_PREFIX)) {
        // A non-numeric suffix throws NumberFormatException.
        Long localeId = Long.valueOf(sort.getField().substring(TranslationStringDaoHbImpl.LOCALE_FIELD_PREFIX.length()));
        // Locale ids and properties share one set. A repeated field is ignored, so its first
        // direction wins.
        if (sorted.add(localeId)) {
          int index = query.getLocaleIds().indexOf(localeId);
          // An unselected locale repeats the text subquery and needs its own parameter. A selected
          // one reuses its alias and needs none.
          if (index < 0) {
            params.add(localeId);
          }
          keys.add(getNullsFirstOrderKey(index < 0 ? TEXT_IN_LOCALE : LOCALE_COLUMN_PREFIX + index, ascending));
        }
        continue;
      }
      Optional<TranslationStringProperty> property = TranslationStringProperty.getPropertyFromColumnName(sort.getField());
      if (!property.isPresent() || !sorted.add(property.get())) {
        continue;
      }
      String direction = ascending ? " ASC" : " DESC";
      switch (property.get()) {
        case ID:
        case UUID:
        case MODIFIED_AT:
          keys.add("ts." + property.get().getColumnName() + direction);
          break;
        case DESCRIPTION:
        case TRANSLATOR_NOTES:
          keys.add(getNullsFirstOrderKey("ts." + property.get().getColumnName(), ascending));
          break;
        case MODIFIER:
          modifierSort = true;
          keys.add(getNullsFirstOrderKey("u.username", ascending));
          break;
        case PRIMARY_TEXT:
          // If the primary text is selected, its alias is reused instead of running the subquery
          // again.
          keys.add(getNullsFirstOrderKey(query.getProperties().contains(TranslationStringProperty.PRIMARY_TEXT)
              ? TranslationStringProperty.PRIMARY_TEXT.getColumnName() : PRIMARY_TEXT, ascending));
          break;
        default:
          // DEPENDENTS is the same for every row.
          break;
      }
    }
    // Always ends with the id, unless the id is already sorted on.
    if (!sorted.contains(TranslationStringProperty.ID)) {
      keys.add("ts.id ASC");
    }
    return modifierSort;
  }

  private String in(String column, Collection<?> values, List<Object> params) {
    // An empty collection matches nothing, where a bare "IN ()" would be invalid SQL.
    return values.isEmpty() ? "1 = 0" : getInCondition(column, values, params);
  }

  private PreparedStatement prepare(Connection connection, StringBuilder sql, List<Object> params) throws SQLException {
    PreparedStatement preparedStatement = connection.prepareStatement(sql.toString());
    try {
      for (int i = 0; i < params.size(); i++) {
        preparedStatement.setObject(i + 1, params.get(i));
      }
    } catch (SQLException e) {
      // The statement is closed if binding fails. On success, the caller owns it and must close
      // it.
      preparedStatement.close();
      throw e;
    }
    return preparedStatement;
  }

  /**
   * A condition that column is one of the non-empty values. IN lists are split into groups no
   * longer than the database accepts.
   */
  protected String getInCondition(String column, Collection<?> values, List<Object> params) {
    List<String> groups = new ArrayList<>();
    // With a maximum of 1000, 2500 values make groups of 1000, 1000 and 500, joined by OR.
    for (List<?> group : Iterables.partition(values, HibernateUtils.getInOperatorMaxListSize())) {
      groups.add(column + " IN (" + String.join(", ", Collections.nCopies(group.size(), "?")) + ")");
      params.addAll(group);
    }
    // Parentheses keep the OR from mixing with the surrounding ANDs.
    return groups.size() == 1 ? groups.get(0) : "(" + String.join(" OR ", groups) + ")";
  }

  /**
   * A case-insensitive LIKE of expression against a lower-case pattern parameter.
   */
  protected String getLikeCondition(String expression) {
    return "LOWER(" + expression + ") LIKE ?";
  }

  protected String getLikeSpecialCharacters() {
    return LIKE_ESCAPE + "%_";
  }

  /**
   * Orders a nullable text with missing values as the smallest.
   */
  protected String getNullsFirstOrderKey(String key, boolean ascending) {
    // Both forms treat null as the smallest value, whatever the direction.
    return key + (ascending ? " ASC NULLS FIRST" : " DESC NULLS LAST");
  }

  protected String getBigIntType() {
    return "BIGINT";
  }

  /**
   * Appends the page; limit is null for every row from offset on.
   */
  protected void appendPaging(StringBuilder sql, List<Object> params, int offset, Integer limit) {
    // The offset parameter always comes before the optional limit parameter.
    sql.append(" OFFSET ? ROWS");
    params.add(offset);
    if (limit != null) {
      sql.append(" FETCH NEXT ? ROWS ONLY");
      params.add(limit);
    }
  }
}
