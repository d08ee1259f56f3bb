package com.torneno.translation.persistence;

import com.torneno.suiteapi.common.paging.PagingInfo;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

public interface TranslationStringQuery {

  String getTranslationSetUuid();

  /**
   * Search term to show only TranslationStrings matching the search term.
   */
  String getSearchTerm();

  Set<String> getLastModifiedUsernames();

  /**
   * When true, results are limited to the UUIDs from withinUuids.
   */
  boolean isWithinUuidQuery();

  Set<String> withinUuids();

  Timestamp getFromDate();

  Timestamp getToDate();

  /**
   * Properties that will be returned in the response.
   */
  List<TranslationStringProperty> getProperties();

  /**
   * Properties that will be searched when searchTerm is provided.
   */
  List<TranslationStringProperty> getSearchProperties();

  /**
   * Locale ids used for searching.
   */
  List<Long> getLocaleIdSearch();

  /**
   * Locale ids used for filtering the set of translations included in the results.
   */
  List<Long> getLocaleIds();

  List<Long> getStringIds();

  /**
   * When true, only strings that still lack a translation in an enabled locale of their set are expected.
   */
  boolean needsTranslationsOnly();

  PagingInfo getPagingInfo();

  /**
   * Mutable, so one query can be reused for more than one page.
   */
  void setPagingInfo(PagingInfo pagingInfo);
}
