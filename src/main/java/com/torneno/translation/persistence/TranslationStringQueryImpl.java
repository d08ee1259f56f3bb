/*
 * Holds the criteria of a translation string search, read once from a
 * TranslationStringQueryBuilder in the package-private constructor. Lists become Guava immutable
 * copies, and a null list becomes an empty one. The search properties and search locale ids fall
 * back to the returned properties and locale ids when the builder leaves them null. The two sets
 * and the timestamps are kept as the builder returns them. Every field is final except the paging
 * info, which lets a caller change the page without building a new query.
 */
package com.torneno.translation.persistence;

import com.torneno.suiteapi.common.paging.PagingInfo;
import com.google.common.collect.ImmutableList;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

/**
 * Snapshot of a TranslationStringQueryBuilder. The lists are copied when the query is built, in
 * order and with duplicates, because callers keep changing their own lists after handing them to
 * the builder. Only the paging info can change afterwards.
 */
public class TranslationStringQueryImpl implements TranslationStringQuery {

  private final String translationSetUuid;
  private final String searchTerm;
  private final Set<String> lastModifiedUsernames;
  private final boolean withinUuidQuery;
  private final Set<String> withinUuids;
  private final Timestamp fromDate;
  private final Timestamp toDate;
  private final List<TranslationStringProperty> properties;
  private final List<TranslationStringProperty> searchProperties;
  private final List<Long> localeIdSearch;
  private final List<Long> localeIds;
  private final List<Long> stringIds;
  private final boolean needsTranslationsOnly;
  /**
   * The only field that can change after construction; it is written through setPagingInfo without
   * synchronization.
   */
  private PagingInfo pagingInfo;

  TranslationStringQueryImpl(TranslationStringQueryBuilder builder) {
    this.translationSetUuid = builder.getTranslationSetUuid();
    this.searchTerm = builder.getSearchTerm();
    // The set the builder returns is kept as it is, so it is not frozen the way the lists are.
    this.lastModifiedUsernames = builder.getLastModifiedUsernames();
    this.withinUuidQuery = builder.isWithinUuidQuery();
    this.withinUuids = builder.withinUuids();
    this.fromDate = builder.getFromDate();
    this.toDate = builder.getToDate();
    // These copies have to be made before the search fields below, which may reuse them.
    this.properties = copy(builder.getProperties());
    this.localeIds = copy(builder.getLocaleIds());
    this.stringIds = copy(builder.getStringIds());
    // Search fields are only given by callers that sort; otherwise the returned properties and
    // locales are the ones searched.
    this.searchProperties = builder.getSearchProperties() == null ? properties : copy(builder.getSearchProperties());
    // Example: locale ids [3, 5] with a null search list give a localeIdSearch that is the same
    // list [3, 5]. An empty but non-null search list stays empty, with no fallback.
    this.localeIdSearch = builder.getLocaleIdSearch() == null ? localeIds : copy(builder.getLocaleIdSearch());
    this.needsTranslationsOnly = builder.isNeedsTranslationsOnly();
    this.pagingInfo = builder.getPagingInfo();
  }

  /**
   * A null list gives an empty immutable list. ImmutableList.copyOf throws NullPointerException if
   * the list holds a null element.
   */
  private static <T> List<T> copy(List<T> list) {
    return list == null ? ImmutableList.of() : ImmutableList.copyOf(list);
  }

  @Override
  public String getTranslationSetUuid() {
    return translationSetUuid;
  }

  @Override
  public String getSearchTerm() {
    return searchTerm;
  }

  @Override
  public Set<String> getLastModifiedUsernames() {
    return lastModifiedUsernames;
  }

  @Override
  public boolean isWithinUuidQuery() {
    return withinUuidQuery;
  }

  @Override
  public Set<String> withinUuids() {
    return withinUuids;
  }

  @Override
  public Timestamp getFromDate() {
    return fromDate;
  }

  @Override
  public Timestamp getToDate() {
    return toDate;
  }

  @Override
  public List<TranslationStringProperty> getProperties() {
    return properties;
  }

  @Override
  public List<TranslationStringProperty> getSearchProperties() {
    return searchProperties;
  }

  @Override
  public List<Long> getLocaleIdSearch() {
    return localeIdSearch;
  }

  @Override
  public List<Long> getLocaleIds() {
    return localeIds;
  }

  @Override
  public List<Long> getStringIds() {
    return stringIds;
  }

  @Override
  public boolean needsTranslationsOnly() {
    return needsTranslationsOnly;
  }

  @Override
  public PagingInfo getPagingInfo() {
    return pagingInfo;
  }

  @Override
  public void setPagingInfo(PagingInfo pagingInfo) {
    this.pagingInfo = pagingInfo;
  }
}
