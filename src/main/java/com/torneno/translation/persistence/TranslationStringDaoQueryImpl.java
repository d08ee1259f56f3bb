/*
 * Adapts a TranslationStringQuery for the DAO layer by delegating every filter and column getter
 * to the wrapped query, while adding the resolved set id and modifier ids. Paging is the only
 * value held apart. It starts as the query's own PagingInfo object and can be replaced with
 * setPagingInfo without touching the query.
 */
package com.torneno.translation.persistence;

import com.torneno.suiteapi.common.paging.PagingInfo;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A TranslationStringQuery with the set and the last modifiers resolved to ids. An empty user id
 * set means no filter on the last modifier. The paging info is its own, starting from the wrapped
 * query's, so the service can re-page without changing the caller's query.
 */
public class TranslationStringDaoQueryImpl implements TranslationStringDaoQuery {

  /**
   * Read on every delegated call, so later changes to the wrapped query show through here, except
   * for paging.
   */
  private final TranslationStringQuery query;
  private final Long translationSetId;
  /**
   * Never null after construction.
   */
  private final Set<Long> lastModifiedUserIds;
  /**
   * The only non-final field, since paging can be replaced after construction.
   */
  private PagingInfo pagingInfo;

  /**
   * The query must not be null, because the constructor reads its paging info; a null
   * translationSetId is passed on unchecked.
   */
  public TranslationStringDaoQueryImpl(TranslationStringQuery query, Long translationSetId, Set<Long> lastModifiedUserIds) {
    this.query = query;
    this.translationSetId = translationSetId;
    // A null argument becomes an empty set, so callers of getLastModifiedUserIds never need a null
    // check.
    this.lastModifiedUserIds = lastModifiedUserIds == null ? Collections.emptySet() : lastModifiedUserIds;
    // This is the same PagingInfo object, not a copy, so changing its contents before
    // setPagingInfo is called would also change the query's paging.
    this.pagingInfo = query.getPagingInfo();
  }

  @Override
  public Long getTranslationSetId() {
    return translationSetId;
  }

  @Override
  public Set<Long> getLastModifiedUserIds() {
    return lastModifiedUserIds;
  }

  @Override
  public String getTranslationSetUuid() {
    return query.getTranslationSetUuid();
  }

  @Override
  public String getSearchTerm() {
    return query.getSearchTerm();
  }

  @Override
  public Set<String> getLastModifiedUsernames() {
    return query.getLastModifiedUsernames();
  }

  @Override
  public boolean isWithinUuidQuery() {
    return query.isWithinUuidQuery();
  }

  @Override
  public Set<String> withinUuids() {
    return query.withinUuids();
  }

  @Override
  public Timestamp getFromDate() {
    return query.getFromDate();
  }

  @Override
  public Timestamp getToDate() {
    return query.getToDate();
  }

  @Override
  public List<TranslationStringProperty> getProperties() {
    return query.getProperties();
  }

  @Override
  public List<TranslationStringProperty> getSearchProperties() {
    return query.getSearchProperties();
  }

  @Override
  public List<Long> getLocaleIdSearch() {
    return query.getLocaleIdSearch();
  }

  @Override
  public List<Long> getLocaleIds() {
    return query.getLocaleIds();
  }

  @Override
  public List<Long> getStringIds() {
    return query.getStringIds();
  }

  @Override
  public boolean needsTranslationsOnly() {
    return query.needsTranslationsOnly();
  }

  @Override
  public PagingInfo getPagingInfo() {
    return pagingInfo;
  }

  @Override
  public void setPagingInfo(PagingInfo pagingInfo) {
    // Replaces only this wrapper's paging; the wrapped query keeps its own. A null value is stored
    // as given.
    this.pagingInfo = pagingInfo;
  }
}
