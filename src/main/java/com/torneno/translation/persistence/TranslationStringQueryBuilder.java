/*
 * Collects the filter and paging options for a translation string query and hands itself to
 * TranslationStringQueryImpl, which reads the values back through the package-private getters. The
 * set uuid and the paging info are required at creation and checked for null. Every other option
 * is optional and is set through chained setters that return the builder. Collection options start
 * as empty immutable collections, and the set-valued ones are copied when set and again when read.
 */
package com.torneno.translation.persistence;

import com.torneno.suiteapi.common.paging.PagingInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class TranslationStringQueryBuilder {

    private final String translationSetUuid;
    private String searchTerm;
    private Collection<String> lastModifiedUsernames;
    private boolean isWithinUuidQuery;
    private Collection<String> withinUuids;
    private Timestamp fromDate;
    private Timestamp toDate;
    private List<TranslationStringProperty> properties;
    private List<Long> localeIds;
    private List<Long> stringIds;
    private final PagingInfo pagingInfo;
    private Boolean needsTranslationsOnly;
    private List<TranslationStringProperty> searchProperties;
    private List<Long> localeIdSearch;

    private TranslationStringQueryBuilder(String translationSetUuid, PagingInfo pagingInfo) {

        // Defaults keep the list and set fields non-null until a setter replaces them; searchTerm,
        // the dates and needsTranslationsOnly stay null when not set.
        this.properties = ImmutableList.of();
        this.localeIds = ImmutableList.of();
        this.stringIds = ImmutableList.of();
        this.translationSetUuid = Objects.requireNonNull(translationSetUuid);
        this.pagingInfo = Objects.requireNonNull(pagingInfo);
        this.lastModifiedUsernames = ImmutableSet.of();
        this. withinUuids = ImmutableSet.of();
        this.isWithinUuidQuery = false;
    }

    public static TranslationStringQueryBuilder builder(String translationSetUuid, PagingInfo pagingInfo) {
        return new TranslationStringQueryBuilder(translationSetUuid, pagingInfo);
    }

    public TranslationStringQueryBuilder setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
        return this;
    }

    public TranslationStringQueryBuilder setLastModifiedUsernames(Iterable<String> lastModifiedUsernames) {
        // A null argument keeps the previous set, which is empty by default, instead of clearing
        // it.
        if(lastModifiedUsernames != null) {
            this.lastModifiedUsernames = ImmutableSet.copyOf(lastModifiedUsernames);
        }
        return this;
    }
    public TranslationStringQueryBuilder withinUuids(Iterable<String> stringUuids) {
        // Marks the query as uuid-restricted even when the argument is null; in that case the uuid
        // set stays as before, so the flag can be on with an empty set.
        if(stringUuids != null) {
            this.withinUuids = ImmutableSet.copyOf(stringUuids);
        }
        this.isWithinUuidQuery = true;
        return this;
    }

    public TranslationStringQueryBuilder setFromDate(Timestamp fromDate) {
        this.fromDate = fromDate;
        return this;
    }

    public TranslationStringQueryBuilder setToDate(Timestamp toDate) {
        this.toDate = toDate;
        return this;
    }

    public TranslationStringQueryBuilder setProperties(List<TranslationStringProperty> properties) {
        // Stores the list as given, without copying, so later changes by the caller show through;
        // a null replaces the empty default.
        this.properties = properties;
        return this;
    }

    public TranslationStringQueryBuilder setLocaleIds(List<Long> localeIds) {
        this.localeIds = localeIds;
        return this;
    }
    public TranslationStringQueryBuilder setStringIds(List<Long> stringIds) {
        this.stringIds = stringIds;
        return this;
    }

    public TranslationStringQueryBuilder setNeedsTranslationsOnly(Boolean needsTranslationsOnly) {
        this.needsTranslationsOnly = needsTranslationsOnly;
        return this;
    }

    public TranslationStringQueryImpl build() {
        // Each build creates a new query from the builder's current state.
        return new TranslationStringQueryImpl(this);
    }

    String getTranslationSetUuid() {
        return translationSetUuid;
    }

    String getSearchTerm() {
        return searchTerm;
    }
    Set<String> getLastModifiedUsernames() {
        // Returns a fresh immutable copy on each call.
        return ImmutableSet.copyOf(lastModifiedUsernames);
    }
    boolean isWithinUuidQuery() {
        return isWithinUuidQuery;
    }
    Set<String> withinUuids() {
        return ImmutableSet.copyOf(withinUuids);
    }
    Timestamp getFromDate() {
        return fromDate;
    }

    Timestamp getToDate() {
        return toDate;
    }

    List<TranslationStringProperty> getProperties() {
        return properties;
    }

    List<Long> getLocaleIds() {
        return localeIds;
    }

    List<Long> getStringIds() { return stringIds; }

    PagingInfo getPagingInfo() {
        return pagingInfo;
    }

    boolean isNeedsTranslationsOnly() {
        // An unset value and false both read as false.
        return Boolean.TRUE.equals(needsTranslationsOnly);
    }


    /**
     * The search fields have no chained setters and no defaults, so they stay null until their
     * setters run.
     */
    public List<TranslationStringProperty> getSearchProperties() {
        return searchProperties;
    }

    public List<Long> getLocaleIdSearch() {
        return localeIdSearch;
    }

    public void setSearchProperties(List<TranslationStringProperty> searchProperties) {
        this.searchProperties = searchProperties;
    }

    public void setLocaleIdSearch(List<Long> localeIdSearch) {
        this.localeIdSearch = localeIdSearch;
    }


}
