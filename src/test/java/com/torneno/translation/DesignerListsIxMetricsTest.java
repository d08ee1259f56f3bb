/*
 * Integration tests that store translation sets and strings through beans fetched from
 * TestContext, then check how version grids, designer lists, import-export analysis, usage
 * statistics and Prometheus metrics see them. Each test first acts as a newly created user and
 * builds its own set, so rows written by other tests are tolerated. Statistics are compared inside
 * one repeatable-read transaction, and metric samples are compared before and after a single
 * observation. One test builds its own small Spring context with the translation-set toggle
 * registered as off, to check the disabled paths of the designer filter and the analysis loader.
 */
package com.torneno.translation;

import static com.torneno.translation.TestContext.bean;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appian.dl.repo.TypedRefImpl;
import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.query.Filter;
import com.torneno.common.query.TypedValueFilter;
import com.torneno.common.query.TypedValueQuery;
import com.torneno.core.Data;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.CoreTypeLong;
import com.torneno.expr.lor.metrics.GetReferencedTranslationStringsAndVariables;
import com.torneno.expr.lor.metrics.TranslationStringLiteralObjectReferenceMetricsObserver;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.ix.analysis.InspectMissingRefResultTransformer;
import com.torneno.monitoring.TranslationSetStats;
import com.torneno.object.filter.AppDesignerFilterSupport;
import com.torneno.record.ui.ContentUuidWithType;
import com.torneno.record.ui.DesignObjectOpaqueUrlBuilder;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.translation.ix.analysis.IdentifyMissingRefUuidValueImpl;
import com.torneno.translation.ix.analysis.TranslationSetIaSpringConfig;
import com.torneno.translation.ix.analysis.TranslationSetLoader;
import com.torneno.translation.metrics.TranslationSetPrometheusMetrics;
import com.torneno.translation.object.TranslationObjectFilterSupport;
import com.torneno.translation.object.TranslationSetFilterSpringConfig;
import com.torneno.translation.object.TranslationSetPropertiesToDictionaryTransformer;
import com.torneno.translation.object.TranslationStringObjectType;
import com.torneno.translation.object.TranslationStringPropertiesToDictionaryTransformer;
import com.torneno.translation.object.TranslationVariablePropertiesToDictionaryTransformer;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationSetService;
import com.torneno.translation.persistence.TranslationStringDao;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.translation.host.HostDesignObjectReferences;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.value.TranslationStringDto;
import com.torneno.type.cdt.value.TranslationStringVariableDto;
import com.torneno.type.refs.UserRef;

import io.prometheus.client.CollectorRegistry;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

public class DesignerListsIxMetricsTest {

  /**
   * Registered as false in toggleOffHidesFilterAndLoaderType, so the config methods called there
   * see the translation-set feature switched off.
   */
  private static final String SET_FLAG = "ae.localization.translation-set-design-object";

  /** Saves a string with an en-US text and the named variables; returns its uuid. */
  private static String newString(TranslationSet set, String text, String... variables) throws Exception {
    return TestContext.saveString(TestContext.stringDto(set, List.of(TestContext.text(Locale.US, text)), variables)).getUuid();
  }

  /**
   * Builds the nested shape the missing-reference transformers read, {value: {missingRefResults: [
   * ... ]}}; the tests later select the same two keys to read the rewritten list back.
   */
  private static Value inspectResult(ImmutableDictionary... missingRefs) {
    return Type.MAP.valueOf(ImmutableDictionary.of("value",
        Type.MAP.valueOf(ImmutableDictionary.of("missingRefResults", Type.LIST_OF_MAP.valueOf(missingRefs)))));
  }

  /**
   * The type is narrowed with intValue and stored as an integer value, which is why the assertions
   * compare against intValue of the CoreTypeLong constants.
   */
  private static ImmutableDictionary missingRef(String uuid, Long type) {
    return ImmutableDictionary.of("missingRefUuid", Type.STRING.valueOf(uuid), "missingRefType", Type.INTEGER.valueOf(type.intValue()));
  }

  private static double sample(String name, String... le) {
    // With no bucket bound the sample is read without labels (the _count series); with one it is
    // read under the le label. A series with no sample yet gives null, mapped to 0, so before any
    // import the baseline is 0 and after one observation the count is 0 + 1.
    Double value = CollectorRegistry.defaultRegistry.getSampleValue(name, le.length == 0 ? new String[0] : new String[] {"le"}, le);
    return value == null ? 0 : value;
  }

  @Test
  public void versionWithoutDefaultLocaleTextBorrowsNewestName() throws Exception {
    // In the version grid a version with no text in the set's default locale shows the
    // newest version's name, also when the name column comes before the id column.
    TestContext.actAsNewUser("t6names", false);
    // The set starts with US as default and France enabled, and the first version of the string
    // below has only the en-US text.
    TranslationSet set = TestContext.newSet(Locale.US, Locale.FRANCE);
    String stringUuid = newString(set, "Hello");
    TranslationStringDto stored = bean(TranslationStringObjectType.class).readValueBasedDto(stringUuid);
    // Adding the French text and saving again creates a second version; the first version still
    // has no French text.
    stored.getTranslatedText().add(TestContext.text(Locale.FRANCE, "Bonjour"));
    TestContext.saveString(stored);
    // Switching the default to France leaves the first version without text in the default locale,
    // which is the case this test covers.
    set.setDefaultLocale(TestContext.locale(Locale.FRANCE));
    bean(TranslationSetService.class).createOrUpdate(set);

    // The name column is asked for before the id column, so the name is in row[0]; the filter on
    // the string id gives all of its versions.
    PropertiesSubset versions = bean(TranslationStringService.class).queryVersions(new TypedValueQuery(
        Arrays.asList("name", "id", "auditInfo.updatedTsLong"),
        new TypedValueFilter("id", Filter.Operator.EQUALS, new TypedValue(AppianTypeLong.INTEGER, stored.getId())),
        new PagingInfo(1, -1, Collections.emptyList())));
    // Two versions are expected, and both show Bonjour: the second has its own French text, the
    // first borrows it from the newest version.
    assertEquals(Arrays.asList("Bonjour", "Bonjour"), versions.getResults().stream().map(row -> row[0]).collect(Collectors.toList()));
  }

  @Test
  public void nameSortWithoutNameColumn() throws Exception {
    // A sort by name when the name column is not asked for pages by id and gives the rows as read.
    TestContext.actAsNewUser("t6sort", false);
    String stringUuid = newString(TestContext.newSet(Locale.US), "Sorted");
    Long id = bean(TranslationStringObjectType.class).readValueBasedDto(stringUuid).getId();
    // The sort names a column that the query below does not select, which is the case under test.
    PagingInfo byName = new PagingInfo(1, -1, Collections.singletonList(new SortInfo("name", true)));
    List<String> noName = Arrays.asList("id", "uuid");
    TranslationStringService strings = bean(TranslationStringService.class);
    TypedValueQuery query = new TypedValueQuery(noName,
        new TypedValueFilter("id", Filter.Operator.EQUALS, new TypedValue(AppianTypeLong.INTEGER, id)), byName);
    // The version query, getColumnsById and the DAO query below all take the same name sort; each
    // must still give the one row. Index 1 is the uuid because the columns are id then uuid.
    assertEquals(1, strings.queryVersions(query).getResults().size());
    assertEquals(stringUuid, strings.getColumnsById(Collections.singleton(id), byName, noName).getResults().get(0)[1]);
    // TransactionTemplate opens a transaction around the lambda and commits it afterwards, so the
    // DAO query runs inside one; the assertion runs in the same callback.
    new TransactionTemplate(bean(PlatformTransactionManager.class)).executeWithoutResult(status -> assertEquals(stringUuid,
        bean(TranslationStringDao.class).query(Roles.TRANSLATION_SET_VIEWER, TranslationSet.ALL_ROLES, query).getResults().get(0)[1]));
  }

  @Test
  public void designerListRowsAndFilter() throws Exception {
    // Stored set, string (with version numbers) and variable rows become designer-list dictionaries; the filter is on.
    UserRef user = TestContext.actAsNewUser("t6lists", false);
    // The stored string gets one variable, who, and its text is then edited and saved again, so
    // the version query later returns two history rows.
    TranslationSet set = TestContext.newSet(Locale.US, Locale.FRANCE);
    String stringUuid = newString(set, "Hello {who}", "who");
    TranslationStringDto stored = bean(TranslationStringObjectType.class).readValueBasedDto(stringUuid);
    stored.getTranslatedText().get(0).setTranslatedText("Hello again {who}");
    TestContext.saveString(stored);
    // Keeps the role of every role-map entry that includes the current user, checked with an empty
    // set of groups; the transformers get these roles, and the set row below is expected to show
    // administrator.
    Collection<Role> roles = set.getRoleMap().getEntriesByRole().values().stream()
        .filter(entry -> entry.hasPermissionInRole(user.getUsername(), Collections.emptySet()))
        .map(RoleMapEntry::getRole).collect(Collectors.toList());
    DesignObjectOpaqueUrlBuilder urls = bean(DesignObjectOpaqueUrlBuilder.class);
    PagingInfo paging = new PagingInfo(1, -1, Collections.emptyList());

    List<String> setColumns = Arrays.asList("id", "uuid", "name");
    // A single id is asked for, so the only row is taken, with its values in the order id, uuid,
    // name.
    Object[] setRow = bean(TranslationSetService.class).getColumnsById(Collections.singleton(set.getId()), paging, setColumns).getResults().get(0);
    // Besides the selected columns, the transformer fills in derived keys: type, typeKey, icon,
    // the caller's role and an opaque link built from the set uuid.
    Map<String, Object> setDict = bean(TranslationSetPropertiesToDictionaryTransformer.class).transform(setColumns, setRow, roles);
    assertEquals(set.getName(), setDict.get("name"));
    assertEquals(CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT, setDict.get("type"));
    assertEquals("translationSet", setDict.get("typeKey"));
    assertEquals("/applications/img/obj_translationset-40x40.svg", setDict.get("icon"));
    assertEquals("administrator", setDict.get("role"));
    assertEquals(urls.buildOpaqueUrl(new ContentUuidWithType(set.getUuid(), ContentUuidWithType.ContentType.TRANSLATION_SET)), setDict.get("link"));

    // The version grid reads history rows; each row's id is the id of that version.
    PropertiesSubset versions = bean(TranslationStringService.class).queryVersions(new TypedValueQuery(Arrays.asList("id", "uuid", "name"),
        new TypedValueFilter("id", Filter.Operator.EQUALS, new TypedValue(AppianTypeLong.INTEGER, stored.getId())), paging));
    TranslationStringPropertiesToDictionaryTransformer strings = bean(TranslationStringPropertiesToDictionaryTransformer.class);
    // The first queried column is handed to the transformer as versionId rather than id, because
    // in the version grid it holds the id of that version.
    List<Map<String, Object>> versionDicts = versions.getResults().stream()
        .map(row -> strings.transform(Arrays.asList("versionId", "uuid", "name"), row, roles)).collect(Collectors.toList());
    // The two rows are expected to map to version numbers 1 and -1; the second row, numbered -1,
    // is the one with the edited text, as the next assertion checks.
    assertEquals(Arrays.asList(1, -1), versionDicts.stream().map(d -> d.get("versionNumber")).collect(Collectors.toList()));
    assertEquals("Hello again {who}", versionDicts.get(1).get("name"));
    assertEquals("translationString", versionDicts.get(0).get("typeKey"));
    assertEquals(urls.buildOpaqueUrl(new ContentUuidWithType(stringUuid, ContentUuidWithType.ContentType.TRANSLATION_STRING)), versionDicts.get(0).get("link"));

    // The string is read again to get the variable uuid assigned when the string was saved.
    TranslationStringVariableDto variable = bean(TranslationStringObjectType.class).readValueBasedDto(stringUuid).getTranslationStringVariables().get(0);
    // The variable row is built by hand from the DTO, as a uuid and name pair in that column
    // order.
    Map<String, Object> variableDict = bean(TranslationVariablePropertiesToDictionaryTransformer.class)
        .transform(Arrays.asList("uuid", "name"), new Object[] {variable.getUuid(), variable.getName()}, roles);
    assertEquals("who", variableDict.get("name"));
    assertEquals(Type.TRANSLATION_VARIABLE_DESIGN_OBJECT.getTypeId(), variableDict.get("type"));
    assertEquals("translationVariable", variableDict.get("typeKey"));
    // The variable's link is built from its own uuid but with the TRANSLATION_STRING content type.
    assertEquals(urls.buildOpaqueUrl(new ContentUuidWithType(variable.getUuid(), ContentUuidWithType.ContentType.TRANSLATION_STRING)), variableDict.get("link"));

    AppDesignerFilterSupport filter = bean(TranslationObjectFilterSupport.class);
    assertTrue(filter.isEnabled());
    // The filter is expected to offer only the all-objects view as a container type.
    assertEquals(Collections.singletonList(AppDesignerFilterSupport.ALL_OBJECTS_VIEW), filter.supportedContainerTypes());
  }

  @Test
  public void toggleOffHidesFilterAndLoaderType() throws Exception {
    // With the translation-set toggle off, the designer filter and the analysis loader's type are withheld.
    TestContext.actAsNewUser("t6off", true);
    TranslationSet set = TestContext.newSet(Locale.US, Locale.FRANCE);
    try (AnnotationConfigApplicationContext host = new AnnotationConfigApplicationContext()) {
      // The definition is registered before the client, and both are created on refresh, so the
      // client reads the flag as off; try-with-resources closes this context at the end.
      host.registerBean(FeatureToggleDefinition.class, () -> new FeatureToggleDefinition(SET_FLAG, false));
      host.registerBean(FeatureToggleClient.class);
      host.refresh();
      FeatureToggleClient off = host.getBean(FeatureToggleClient.class);
      // The config factory methods are called directly with the off client instead of taking beans
      // from the shared context, where the toggle is on.
      assertFalse(new TranslationSetFilterSpringConfig().translationObjectFilterSupport(off).isEnabled());
      // The loader gets the real set service, so the empty results below come from the toggle, not
      // from a missing set.
      TranslationSetLoader loader = new TranslationSetIaSpringConfig().translationSetLoader(bean(TranslationSetService.class), off);
      assertTrue(loader.getAllSupportedTypes().isEmpty());
      // Even an id of a stored set loads nothing while the toggle is off.
      assertTrue(loader.load(CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT, Collections.singleton(set.getId())).isEmpty());
    }
  }

  @Test
  public void importExportAnalysis() throws Exception {
    // The loader loads stored sets; identifyMissingRefUuidValue rewrites a missing string reference to its set.
    TestContext.actAsNewUser("t6ix", false);
    TranslationSet set = TestContext.newSet(Locale.US, Locale.FRANCE);
    String stringUuid = newString(set, "Missing somewhere");

    TranslationSetLoader loader = bean(TranslationSetLoader.class);
    // In the shared context the toggle is on, so the loader supports exactly the translation-set
    // type.
    assertEquals(Collections.singleton(CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT), loader.getAllSupportedTypes());
    Map<?, TranslationSet> loaded = loader.load(CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT, Collections.singleton(set.getId()));
    // Each loaded set is keyed by a typed reference made of the type, the set id and the set uuid.
    assertEquals(Collections.singleton(new TypedRefImpl<>(CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT, set.getId(), set.getUuid())), loaded.keySet());
    assertEquals(set.getName(), loaded.values().iterator().next().getName());

    InspectMissingRefResultTransformer transformer =
        TestContext.get().getBean("identifyMissingRefUuidValue", InspectMissingRefResultTransformer.class);
    // A uuid that no stored string is expected to have, to check that an unresolved string
    // reference is left alone.
    String unknown = TestContext.unique("no-such-string");
    // Three entries go in: a stored string, the unknown string and the set itself. Only the first
    // is expected to change, becoming the set's uuid and type; the order of the list is kept.
    Value result = transformer.transformMissingRef(inspectResult(missingRef(stringUuid, CoreTypeLong.TRANSLATION_STRING_DESIGN_OBJECT),
        missingRef(unknown, CoreTypeLong.TRANSLATION_STRING_DESIGN_OBJECT), missingRef(set.getUuid(), CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT)));
    // Selects value then missingRefResults from the result; the value is cast to
    // ImmutableDictionary[] because inspectResult built that level as a list of maps.
    ImmutableDictionary[] refs = (ImmutableDictionary[]) Data.select(result,
        new Value[] {Type.STRING.valueOf("value"), Type.STRING.valueOf("missingRefResults")}, null, null).getValue();
    assertEquals(set.getUuid(), refs[0].getValue("missingRefUuid").getValue());
    // assertEquals with an Integer expected fails on a Long of the same number, so this also
    // checks that the rewritten type is stored as an integer.
    assertEquals(CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT.intValue(), refs[0].getValue("missingRefType").getValue());
    // An unknown string stays as it was; other types are not touched.
    assertEquals(unknown, refs[1].getValue("missingRefUuid").getValue());
    assertEquals(CoreTypeLong.TRANSLATION_STRING_DESIGN_OBJECT.intValue(), refs[1].getValue("missingRefType").getValue());
    // An entry that already names a set keeps its uuid.
    assertEquals(set.getUuid(), refs[2].getValue("missingRefUuid").getValue());

    // The other rewrite of a missing string reference keeps the type an integer too.
    Value rewritten = new IdentifyMissingRefUuidValueImpl(bean(TranslationStringService.class))
        .getMissingRefByUuid(inspectResult(missingRef(stringUuid, CoreTypeLong.TRANSLATION_STRING_DESIGN_OBJECT)));
    // The second rewrite is built directly on the string service and returns the same nested
    // shape, so the same select path reads it.
    ImmutableDictionary rewrittenRef = ((ImmutableDictionary[]) Data.select(rewritten,
        new Value[] {Type.STRING.valueOf("value"), Type.STRING.valueOf("missingRefResults")}, null, null).getValue())[0];
    assertEquals(set.getUuid(), rewrittenRef.getValue("missingRefUuid").getValue());
    assertEquals(CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT.intValue(), rewrittenRef.getValue("missingRefType").getValue());
  }

  @Test
  public void translationSetStats() throws Exception {
    // getTranslationSetStats counts sets and variables, averages per set and names the most-used locales.
    TestContext.actAsNewUser("t6stats", true);
    TranslationSet set = TestContext.newSet(Locale.US, Locale.FRANCE);
    newString(set, "Hello {who} from {where}", "who", "where");
    newString(set, "Bye {who}", "who");
    newString(set, "Plain");
    // Other tests write to the shared database at the same time: compare within one snapshot.
    TransactionTemplate snapshot = new TransactionTemplate(bean(PlatformTransactionManager.class));
    // Repeatable read makes every query in the callback see the data as it stood when the
    // transaction first read it, so the statistics and the counts they are checked against agree.
    snapshot.setIsolationLevel(TransactionDefinition.ISOLATION_REPEATABLE_READ);
    snapshot.executeWithoutResult(status -> {
      TranslationStringService strings = bean(TranslationStringService.class);
      TranslationSetStats stats = strings.getTranslationSetStats();
      List<TranslationSet> sets = bean(TranslationSetService.class).getTranslationSets();
      assertTrue(sets.stream().anyMatch(s -> s.getId().equals(set.getId())));
      // Totals cover every set in the system, not only this test's set, so they are compared with
      // the full lists read in the same transaction.
      assertEquals(sets.size(), stats.getTotalNumberOfTranslationSets());
      assertEquals(strings.getAllTranslationVariableUuids().size(), stats.getTotalNumberOfTranslationVariablesInSystem());
      // This test's set holds three strings, so the largest per-set count is at least 3.
      assertTrue(stats.getMaxCountTranslationStrings() >= 3);
      // The same set caps the smallest per-set count at 3; the test also expects the smallest
      // count to be at least 1.
      assertTrue(stats.getMinCountTranslationStrings() >= 1 && stats.getMinCountTranslationStrings() <= 3);
      // The averages are rounded up: for example 7 strings over 3 sets gives ceil(2.33) = 3. The
      // delta of 0 asks for an exact match.
      assertEquals(Math.ceil(strings.getAllTranslationStringUuids().size() / (double) sets.size()),
          stats.getAvgNumberOfTranslationStringsPerTranslationSet(), 0);
      assertEquals(Math.ceil(stats.getTotalNumberOfTranslationVariablesInSystem() / (double) sets.size()),
          stats.getAvgNumberOfTranslationVariablesPerTranslationSet(), 0);

      // Counts sets per default-locale language tag, to find the highest count any primary locale
      // reaches.
      Map<String, Long> byPrimary = sets.stream()
          .collect(Collectors.groupingBy(s -> s.getDefaultLocale().getLocaleLanguageTag(), Collectors.counting()));
      // A supported locale is any enabled locale other than the set's default, counted once for
      // each set that enables it.
      Map<String, Long> bySupported = sets.stream().flatMap(s -> s.getEnabledLocales().stream().filter(l -> !l.equals(s.getDefaultLocale())))
          .collect(Collectors.groupingBy(TranslationLocale::getLocaleLanguageTag, Collectors.counting()));
      // Takes the text inside the final parentheses, so a value ending in "(en-US)" gives en-US;
      // the next line checks the whole value has that display-language-plus-tag form.
      String primaryTag = stats.getMostUsedPrimaryLocale().replaceAll(".*\\((.*)\\)$", "$1");
      String supportedTag = stats.getMostUsedSupportedLocale().replaceAll(".*\\((.*)\\)$", "$1");
      assertEquals(Locale.forLanguageTag(primaryTag).getDisplayLanguage() + "(" + primaryTag + ")", stats.getMostUsedPrimaryLocale());
      // The stats' locale only needs to reach the highest count, so when locales tie, any of them
      // passes.
      assertEquals(Collections.max(byPrimary.values()), byPrimary.get(primaryTag));
      assertEquals(Collections.max(bySupported.values()), bySupported.get(supportedTag));
    });
  }

  @Test
  public void referencedStringsAndHistograms() throws Exception {
    // Referenced strings and variables come from the host's function; the Prometheus histograms record observations.
    TestContext.actAsNewUser("t6refs", true);
    TranslationSet set = TestContext.newSet(Locale.US, Locale.FRANCE);
    String used = newString(set, "Used {who}", "who");
    String unused = newString(set, "Unused");
    // Reads the uuid assigned to the who variable of the used string.
    String who = bean(TranslationStringObjectType.class).readValueBasedDto(used).getTranslationStringVariables().get(0).getUuid();
    // Registers the used string and its variable as referenced by host design objects; they are
    // removed again after the check so the references do not outlive this test.
    HostDesignObjectReferences.addReferences(Arrays.asList(used, who));
    GetReferencedTranslationStringsAndVariables referenced =
        new GetReferencedTranslationStringsAndVariables(bean(GetReferencedTranslationStringsAndVariablesMetricsFn.class));
    // Both strings and the one variable are passed in; only the used string is referenced, so the
    // unused one is expected to be dropped from the string set.
    Map<String, Set<String>> result = referenced.getReferencedStringsAndVariables(new HashSet<>(Arrays.asList(used, unused)), Collections.singleton(who));
    assertEquals(Collections.singleton(used), result.get(GetReferencedTranslationStringsAndVariablesMetricsFn.REFERRED_STRING_UUIDS));
    assertEquals(Collections.singleton(who), result.get(GetReferencedTranslationStringsAndVariablesMetricsFn.REFERRED_VARIABLE_UUIDS));
    HostDesignObjectReferences.removeReferences(Arrays.asList(used, who));

    TranslationSetPrometheusMetrics importMetrics = new TranslationSetPrometheusMetrics();
    String importTime = "appian_translationset_translation_import_time_experimental";
    // The histograms are read from CollectorRegistry.defaultRegistry, which other tests may also
    // feed, so the counts are captured first and the checks compare differences.
    double imports = sample(importTime + "_count");
    // Prometheus buckets are cumulative: an observation of 90 seconds is at most 120, so it adds
    // one to the le=120.0 bucket.
    double importsUnder2Min = sample(importTime + "_bucket", "120.0");
    importMetrics.observeTranslationImportTime(90);
    assertEquals(imports + 1, sample(importTime + "_count"), 0);
    assertEquals(importsUnder2Min + 1, sample(importTime + "_bucket", "120.0"), 0);

    TranslationStringLiteralObjectReferenceMetricsObserver observer = bean(TranslationStringLiteralObjectReferenceMetricsObserver.class);
    String creation = "appian_translationset_literal_translation_string_creation_time_experimental";
    String hydration = "appian_translationset_literal_translation_string_hydration_time_experimental";
    double created = sample(creation + "_bucket", "0.5");
    double hydrated = sample(hydration + "_count");
    // 0.2 is at most 0.5, so the creation time adds one to the le=0.5 bucket; the hydration time
    // is checked through the _count series instead.
    observer.observeTranslationLorCreationTimes(0.2);
    observer.observeTranslationLorHydrationTimes(0.05);
    assertEquals(created + 1, sample(creation + "_bucket", "0.5"), 0);
    assertEquals(hydrated + 1, sample(hydration + "_count"), 0);
  }
}
