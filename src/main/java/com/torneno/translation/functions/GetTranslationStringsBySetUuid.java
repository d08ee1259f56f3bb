/*
 * Evaluates an expression function that returns one page of a translation set's strings as a
 * DataSubset value. Arguments are read by position through the Param enum and converted to Java
 * form. They are then fed into a TranslationStringQueryBuilder along with the requested
 * properties, locale ids, filters and a paging info from which unsupported sorts have been
 * removed. The service runs the built query and returns rows whose columns follow the property
 * list, then the locale id list. getDataAsVariant turns each row into a dictionary, and
 * getDataSubsetAsValue wraps those dictionaries with paging, sort, total count and id values. Row
 * decoding reads columns in the order of the same property and locale lists used to build the
 * query.
 */
package com.torneno.translation.functions;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.AppianScriptException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.PagingInfoConstants;
import com.torneno.core.type.Cast;
import com.torneno.core.util.FluentDictionary;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.rdbms.PropertiesSubsetData;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.translation.GetUnreferencedTranslationStringsFn;
import com.torneno.translation.persistence.TranslationSetService;
import com.torneno.translation.persistence.TranslationStringProperty;
import com.torneno.translation.persistence.TranslationStringQueryBuilder;
import com.torneno.translation.persistence.TranslationStringService;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

@SuppressFBWarnings(value = "SE_BAD_FIELD")
public class GetTranslationStringsBySetUuid extends Function {

    public static final String FN_NAME = "getTranslationStringsBySetUuid";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final long serialVersionUID = 1L;
    /**
     * A requested property name that stands for the modifier and modified-at pair; eval removes it
     * and always adds both of those properties instead.
     */
    private static final String LAST_MODIFIED_COMBO_PROPERTY = "lastModified";
    /**
     * Prefix of sort fields and output keys that refer to a locale column; the rest of the field
     * is the numeric locale id, as in locale-12 for locale 12.
     */
    public static final String LOCALE_FIELD_PREFIX = "locale-";

    /**
     * Keyword names follow Param declaration order, so a keyword's index here matches the argument
     * position getParamValue reads for it.
     */
    private static final String[] KEYWORDS = Arrays.stream(Param.values())
        .map(Param::getKeyWord)
        .toArray(String[]::new);

    /**
     * The services are transient, so they are not written when the function object is serialized.
     */
    private final transient TranslationStringService translationStringService;
    private final transient TranslationSetService translationSetService;
    private final transient GetUnreferencedTranslationStringsFn getUnreferencedTranslationStringsFn;

    /**
     * Each constant's ordinal is its argument position, because getParamValue indexes the argument
     * array by ordinal; reordering constants moves arguments and keywords alike. The type is the
     * cast target, and toJavaFormFn turns the cast value into the Java object eval expects.
     */
    private enum Param {

        /**
         * Paging info goes through getPagingInfo, the two dates are read as doubles and converted
         * to Java timestamps, and the three flags are unwrapped to booleans; every other parameter
         * keeps the cast value's own Java value.
         */
        SET_UUID("setUuid", Type.STRING), PAGING_INFO("pagingInfo",
            Type.getType(PagingInfoConstants.QNAME), GetTranslationStringsBySetUuid::getPagingInfo), LAST_MODIFIER("lastModifier",
            Type.LIST_OF_USERNAME), SEARCH_TERM("searchTerm", Type.STRING), FROM_DATE("fromDate",
            Type.TIMESTAMP, v -> Cast.toJavaTimestamp((Double) v.getValue())), TO_DATE("toDate",
            Type.TIMESTAMP, v -> Cast.toJavaTimestamp((Double) v.getValue())), PROPERTIES("properties",
            Type.LIST_OF_STRING), LOCALES("locales", Type.LIST_OF_DICTIONARY), NEEDS_TRANSLATIONS_ONLY("needsTranslationsOnly",
            Type.BOOLEAN, v -> v.booleanValue()), UNREFERENCED_ONLY("unreferencedOnly", Type.BOOLEAN,
            v -> v.booleanValue()), DUPLICATE_STRINGS_ONLY("duplicateStringsOnly", Type.BOOLEAN,
            v -> v.booleanValue()), STRING_UUIDS("stringUuids", Type.LIST_OF_STRING);

        private final String paramKey;
        private final Type type;

        private final java.util.function.Function<Value, Object> toJavaFormFn;

        /**
         * The default conversion returns the raw Java value of the cast argument.
         */
        private Param(String paramKey, Type type) {
            this(paramKey, type, v -> v.getValue());
        }

        private Param(String paramKey, Type type, java.util.function.Function<Value, Object> toJavaFormFn) {
            this.paramKey = paramKey;
            this.type = type;
            this.toJavaFormFn = toJavaFormFn;
        }

        String getKeyWord() {
            return paramKey;
        }

        Type getType() {
            return type;
        }

        java.util.function.Function<Value, Object> getToJavaFormFn() {
            return toJavaFormFn;
        }
    }

    public GetTranslationStringsBySetUuid(TranslationStringService translationStringService,
            TranslationSetService translationSetService, GetUnreferencedTranslationStringsFn getUnreferencedTranslationStringsFn) {
        this.translationStringService = translationStringService;
        this.translationSetService = translationSetService;
        this.getUnreferencedTranslationStringsFn = getUnreferencedTranslationStringsFn;

        // Registers the keyword names so callers can pass arguments by name as well as by
        // position.
        this.setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] arguments, AppianScriptContext context) throws ScriptException {
        // At least setUuid and pagingInfo must be passed; any later parameter may be omitted and
        // then reads as null.
        check(arguments, 2, KEYWORDS.length);
        String translationSetUuid = getParamValue(arguments, context, Param.SET_UUID);

        PagingInfo originalPagingInfo = getParamValue(arguments, context, Param.PAGING_INFO);
        String[] propertiesArray = getParamValue(arguments, context, Param.PROPERTIES);
        // A mutable copy is needed because the list is edited below; passing no properties gives
        // an empty list.
        List<String> propertyStrings = propertiesArray == null ? Lists.newArrayList() : Lists.newArrayList(propertiesArray);

        // The combo name is not a real property, so it is dropped before conversion; remove takes
        // out only its first occurrence. MODIFIER and MODIFIED_AT are then appended to every
        // request, so asking for UUID and lastModified yields UUID, MODIFIER, MODIFIED_AT in that
        // order.
        propertyStrings.remove(LAST_MODIFIED_COMBO_PROPERTY);
        propertyStrings.add(TranslationStringProperty.MODIFIER.getPropertyName());
        propertyStrings.add(TranslationStringProperty.MODIFIED_AT.getPropertyName());

        Dictionary[] localesArray = getParamValue(arguments, context, Param.LOCALES);
        // Each locale dictionary contributes its id entry as a long, and this order is the order
        // of the locale columns in each result row.
        List<Long> localeIds = localesArray == null ? Lists.newArrayList()
                : Lists.newArrayList(Arrays.stream(localesArray).map((dict) -> dict.get("id").longValue()).collect(
                    Collectors.toList()));

        // Unsupported sorts are removed for the query, while the caller's paging info is kept for
        // the returned DataSubset.
        PagingInfo queryPagingInfo = getQueryPagingInfo(originalPagingInfo);

        // Made mutable so the sort loop below can append properties to it.
        List<TranslationStringProperty> propertyList = Lists.newArrayList(propertyStrings.stream()
            .map(TranslationStringProperty::getPropertyFromPropertyName)
            .collect(Collectors.toList()));

        TranslationStringQueryBuilder queryBuilder = TranslationStringQueryBuilder.builder(translationSetUuid, queryPagingInfo);
        queryBuilder.setProperties(propertyList);
        queryBuilder.setLocaleIds(localeIds);

        if (queryPagingInfo.hasSort()) {
            // Properties and locales that are sorted on must also be returned by the query,
            // so add any that are not already included

            List<TranslationStringProperty> searchPropertyList = new ArrayList<>(propertyList);
            // Both copies are taken before the loop, so they hold only the requested properties
            // and locales and go to the search setters. The loop instead extends propertyList and
            // localeIds, which getDataAsVariant later uses to read row columns.
            List<Long> searchLocaleIds = new ArrayList<>(localeIds);

            // Collected into a set, so a field sorted more than once is checked only once.
            Set<String> sortFields = queryPagingInfo.getSort().stream().map(s -> s.getField()).collect(Collectors.toSet());

            for (String field : sortFields) {
                if (!field.startsWith(LOCALE_FIELD_PREFIX)) {
                    // A field with no matching column is skipped here; getQueryPagingInfo has
                    // already removed such fields from the query sorts.
                    Optional<TranslationStringProperty> propertyOptional = TranslationStringProperty.getPropertyFromColumnName(field);

                    if ((propertyOptional.isPresent()) && !propertyList.contains(propertyOptional.get())) {
                        propertyList.add(propertyOptional.get());
                    }
                } else {
                    // For locale-7 this parses 7; a non-numeric suffix throws
                    // NumberFormatException.
                    long localeId = Long.parseLong(field.substring(LOCALE_FIELD_PREFIX.length()));

                    if (!localeIds.contains(localeId)) {
                        localeIds.add(localeId);
                    }
                }
            }

            queryBuilder.setSearchProperties(searchPropertyList);
            queryBuilder.setLocaleIdSearch(searchLocaleIds);
        }

        String searchTerm = getParamValue(arguments, context, Param.SEARCH_TERM);
        if (searchTerm != null) {
            // The term is lowercased with the evaluation locale before it reaches the builder;
            // null passes through when no term is given.
            searchTerm = searchTerm.toLowerCase(context.getLocale());
        }
        queryBuilder.setSearchTerm(searchTerm);

        String[] userFilters = getParamValue(arguments, context, Param.LAST_MODIFIER);
        // The username filter is set only when the argument is present.
        if (userFilters != null) {
            queryBuilder.setLastModifiedUsernames(Arrays.asList(userFilters));
        }

        // Each bound is null when its argument is not passed.
        queryBuilder.setFromDate(getParamValue(arguments, context, Param.FROM_DATE));
        queryBuilder.setToDate(getParamValue(arguments, context, Param.TO_DATE));

        queryBuilder.setNeedsTranslationsOnly(getParamValue(arguments, context, Param.NEEDS_TRANSLATIONS_ONLY));

        Boolean unreferencedOnly = getParamValue(arguments, context, Param.UNREFERENCED_ONLY);
        Set<String> unreferencedStringUuids = null;
        // This filter loads every string id in the set, maps the ids to UUIDs, and keeps only the
        // UUIDs the unreferenced-strings function returns. Lookup or permission failures become
        // script exceptions. The resulting set is also passed to filterDuplicateStrings so the two
        // filters can be combined.
        if (Boolean.TRUE.equals(unreferencedOnly)) {
            Set<String> stringUuids;
            try {
                List<Long> stringIds = translationStringService.getIdsByTranslationSetUuid(translationSetUuid);
                stringUuids = ImmutableSet.copyOf(translationStringService.getUuidsFromIds(stringIds.toArray(new Long[0])).values());
            } catch (ObjectNotFoundException | InsufficientPrivilegesException e) {
                throw new AppianScriptException(e);
            }

            unreferencedStringUuids = getUnreferencedTranslationStringsFn.apply(stringUuids);
            queryBuilder.withinUuids(unreferencedStringUuids);
        }

        Boolean duplicateStringsOnly = getParamValue(arguments, context, Param.DUPLICATE_STRINGS_ONLY);
        filterDuplicateStrings(translationSetUuid, queryBuilder, duplicateStringsOnly, unreferencedStringUuids);

        // An explicit UUID list adds one more withinUuids restriction after the other filters.
        String[] stringUuids = getParamValue(arguments, context, Param.STRING_UUIDS);
        if (stringUuids != null) {
            queryBuilder.withinUuids(Arrays.asList(stringUuids));
        }

        PropertiesSubsetData propertiesSubset;
        try {
            // Any failure while running the query is rethrown as a script exception.
            propertiesSubset = translationStringService.getByTranslationSetUuidQuery(queryBuilder.build());
        } catch (Exception e) {
            throw new AppianScriptException(e);
        }

        // Rows are decoded with propertyList and localeIds as extended by the sort loop, and the
        // DataSubset receives the caller's paging info rather than the filtered one.
        return getDataSubsetAsValue(propertiesSubset, originalPagingInfo, getDataAsVariant(propertiesSubset, propertyList, localeIds));
    }

    /**
     * Acts only when the flag is true, and takes the duplicate UUIDs from the whole set. When the
     * unreferenced filter produced a non-empty set, only duplicates inside it are kept: duplicates
     * [a, b, c] with unreferenced {b, c, d} give [b, c]. An empty duplicate list, or a null or
     * empty unreferenced set, passes the duplicate list through as it is. Lookup or permission
     * failures become script exceptions.
     */
    private void filterDuplicateStrings(String translationSetUuid, TranslationStringQueryBuilder queryBuilder,
            Boolean duplicateStringsOnly, Set<String> unreferencedStringUuids) {
        if (Boolean.TRUE.equals(duplicateStringsOnly)) {
            try {
                List<String> uuids = translationStringService.getUuidsOfDuplicateTranslationStrings(translationSetService.getByUuid(translationSetUuid));
                if (uuids.isEmpty() || CollectionUtils.isEmpty(unreferencedStringUuids)) {
                    queryBuilder.withinUuids(uuids);
                } else {
                    queryBuilder.withinUuids(uuids.stream().filter(unreferencedStringUuids::contains).collect(Collectors.toList()));
                }
            } catch (ObjectNotFoundException | InsufficientPrivilegesException e) {
                throw new AppianScriptException(e);
            }
        }
    }

    /**
     * Builds one dictionary per result row, reading columns with a single pointer: first one
     * column per entry in properties, in list order, then one per locale id. A property without a
     * case below still advances the pointer, so its column is passed over without being added to
     * the dictionary.
     */
    private static Variant[] getDataAsVariant(PropertiesSubsetData propertiesSubset, List<TranslationStringProperty> properties,
            List<Long> localeIds) {
        Variant[] variants = new Variant[propertiesSubset.getResults().size()];

        for (int i = 0; i < propertiesSubset.getResults().size(); i++) {
            Object[] resultRow = propertiesSubset.getResults().get(i);
            FluentDictionary dictionary = new FluentDictionary();
            int rowPointer = 0;

            for (TranslationStringProperty property : properties) {
                switch (property) {
                case ID: {
                    // Ids arrive as Long and are narrowed to int for the INTEGER type.
                    dictionary.put(property.getPropertyName(), Type.INTEGER.valueOf(((Long) resultRow[rowPointer]).intValue()));
                    break;
                }
                case UUID:
                case DESCRIPTION:
                case TRANSLATOR_NOTES: {
                    dictionary.put(property.getPropertyName(), Type.STRING.valueOf((String) resultRow[rowPointer]));
                    break;
                }

                case MODIFIER: {
                    dictionary.put(property.getPropertyName(), Type.USERNAME.valueOf((String) resultRow[rowPointer]));
                    break;
                }
                case MODIFIED_AT: {
                    // The stored long is converted with Cast.toKTimestamp before being wrapped as
                    // a TIMESTAMP.
                    dictionary.put(property.getPropertyName(), Type.TIMESTAMP.valueOf(Cast.toKTimestamp((Long) resultRow[rowPointer])));
                    break;
                }
                }
                rowPointer++;
            }

            for (Long localeId : localeIds) {
                // Locale text goes under locale-<id>, for example locale-3, which matches the sort
                // field names.
                dictionary.put(LOCALE_FIELD_PREFIX + localeId, Type.STRING.valueOf((String) resultRow[rowPointer]));
                rowPointer++;
            }

            variants[i] = new Variant(dictionary.toValue());
        }

        return variants;
    }

    /**
     * Removes sorts on fields that do not map to a supported column, and repeated sorts on the same column.
     * Sorts on locale fields are kept.
     *
     * @param pagingInfo paging information that we want to transform a bit for our use
     * @return a PagingInfo containing only the supported sorts
     */
    private static PagingInfo getQueryPagingInfo(PagingInfo pagingInfo) {
        // Without sorts, the paging info is returned unchanged.
        if (pagingInfo.hasSort()) {
            Set<String> seenFields = new HashSet<>();
            // The filter records fields in seenFields as it runs, so it relies on stream order:
            // the first sort on a column is kept and later ones are dropped.
            List<SortInfo> filteredSorts = pagingInfo.getSort().stream().filter(sortInfo -> {
                if (seenFields.contains(sortInfo.getField())) {
                    return false;
                }

                // Locale fields return before being added to seenFields, so every sort on a locale
                // field is kept, even a repeated one.
                if (sortInfo.getField().startsWith(LOCALE_FIELD_PREFIX)) {
                    return true;
                }

                Optional<TranslationStringProperty> propertyFromColumnName = TranslationStringProperty.getPropertyFromColumnName(sortInfo.getField());

                if (propertyFromColumnName.isPresent()) {
                    seenFields.add(sortInfo.getField());
                }

                return propertyFromColumnName.isPresent();
            }).collect(Collectors.toList());
            // Start index and batch size carry over; only the sort list changes.
            return new PagingInfo(pagingInfo.getStartIndex(), pagingInfo.getBatchSize(), filteredSorts);
        }

        return pagingInfo;
    }

    /**
     * Returns a DataSubset as a COREL value for this function based on the PropertiesSubsetData.
     *
     * @return the DataSubset associated with this PropertiesSubsetData
     */
    private static Value<?> getDataSubsetAsValue(PropertiesSubsetData propertiesSubset, PagingInfo pagingInfo, Variant[] data) {
        // Each value is passed through the INTEGER type and read back as a Java integer.
        int startIndex = Type.INTEGER.valueOf(pagingInfo.getStartIndex()).getValue();
        Integer batchSize = Type.INTEGER.valueOf(pagingInfo.getBatchSize()).getValue();
        Integer totalCount = Type.INTEGER.valueOf(propertiesSubset.getTotalCount()).getValue();

        // Set start index to the first page if count is zero
        if (totalCount == 0) {
            startIndex = 1;
        }
        // Step back a page at a time until the start index is within the results
        if (startIndex >= totalCount && totalCount < startIndex && startIndex > batchSize && batchSize > 0) {
            // The guard requires a positive batch size and a start index past both the total and
            // one batch. For start 51, batch 25 and total 30, the loop turns 51 into 26 and stops
            // there; a zero total was already reset to 1 above, so it only enters this loop when
            // the batch size is below 1.
            while (startIndex > totalCount) {
                startIndex -= batchSize;
            }
        }

        // The adjusted start index replaces the caller's, and the caller's sort list is kept.
        pagingInfo = new PagingInfo(startIndex, batchSize, pagingInfo.getSort());
        Record[] sortInfo = getRecordSortInfo(pagingInfo.getSort());

        // The first column of every row is read as the list of ids for the DataSubset identifiers,
        // each Long narrowed to int.
        List<Long> idList = propertiesSubset.getColumnValuesByIndex(0);
        Variant[] identifiers = idList.stream().map(id -> new Variant(Type.INTEGER.valueOf(id.intValue()))).toArray(Variant[]::new);

        Type dataSubsetType = Type.getType(DataSubset.QNAME);
        // Values are given in this order: start index, batch size, sort records, total count, row
        // data, identifiers.
        Record dataSubsetRecord = new Record(dataSubsetType,
                new Object[] {startIndex, batchSize, sortInfo, totalCount, data, identifiers});
        return dataSubsetType.valueOf(dataSubsetRecord);
    }

    /**
     * Turns query sorts back into SortInfo records keyed by property name, while locale fields
     * keep their raw name. A null list gives null, and null entries are skipped. A non-locale
     * field with no matching column throws IllegalArgumentException.
     */
    private static Record[] getRecordSortInfo(List<SortInfo> sortInfos) {
        Record[] recordSortInfo = null;
        if (null != sortInfos) {
            List<Record> recordSortInfos = Lists.newArrayListWithCapacity(sortInfos.size());
            for (SortInfo sortInfo : sortInfos) {
                if (null != sortInfo) {
                    if (sortInfo.getField().startsWith(LOCALE_FIELD_PREFIX)) {
                        recordSortInfos.add(new Record(Type.getType(SortInfo.QNAME), new Object[] {sortInfo.getField(),
                                Type.getBooleanValue(sortInfo.isAscending())}));
                        continue;
                    }
                    Optional<TranslationStringProperty> optionalProperty = TranslationStringProperty.getPropertyFromColumnName(sortInfo.getField());
                    if (!optionalProperty.isPresent()) {
                        throw new IllegalArgumentException("Unsupported column name for GetTranslationStringsBySetUuid");
                    }
                    recordSortInfos.add(new Record(Type.getType(SortInfo.QNAME), new Object[] {optionalProperty.get().getPropertyName(),
                            Type.getBooleanValue(sortInfo.isAscending())}));
                }
            }
            recordSortInfo = recordSortInfos.toArray(new Record[recordSortInfos.size()]);
        }
        return recordSortInfo;
    }

    /**
     * Reads the argument at the parameter's ordinal position; an omitted or null argument gives
     * null, so callers must handle null for every parameter. Otherwise the value is cast to the
     * parameter's type using the session, then converted by toJavaFormFn. The result is cast
     * unchecked to whatever type the caller assigns it to, so a mismatch surfaces as
     * ClassCastException at that assignment.
     */
    private static <T> T getParamValue(Value[] arguments, AppianScriptContext context, Param param) {
        if (arguments.length > param.ordinal() && !Value.isNull(arguments[param.ordinal()])) {
            return (T) param.getToJavaFormFn().apply(param.getType().cast(arguments[param.ordinal()], context.getSession()));
        }
        return null;
    }

    /**
     * Converts the paging argument into the suite PagingInfo, keeping start index and batch size
     * and turning each sort field from a property name into a column name through
     * transformSortInfo.
     */
    private static PagingInfo getPagingInfo(Value value) {
        com.torneno.type.cdt.value.PagingInfo valuePagingInfo = new com.torneno.type.cdt.value.PagingInfo(value);
        return new PagingInfo(valuePagingInfo.getStartIndex(), valuePagingInfo.getBatchSize(), valuePagingInfo.getSort()
            .stream()
            .map(GetTranslationStringsBySetUuid::transformSortInfo)
            .collect(Collectors.toList()));
    }

    /**
     * Locale fields pass through unchanged; any other field is taken as a property name and
     * replaced by its column name, the form that getQueryPagingInfo and the query expect.
     */
    private static SortInfo transformSortInfo(com.torneno.type.cdt.value.SortInfo sortInfo) {
        if (sortInfo.getField().startsWith(LOCALE_FIELD_PREFIX)) {
            return new SortInfo(sortInfo.getField(), sortInfo.isAscending());
        }

        TranslationStringProperty property = TranslationStringProperty.getPropertyFromPropertyName(sortInfo.getField());
        return new SortInfo(property.getColumnName(), sortInfo.isAscending());
    }
}
