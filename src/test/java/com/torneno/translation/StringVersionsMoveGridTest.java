/*
 * Drives translation strings as the host would: saving through the object type, reading current
 * and numbered versions, deleting single versions and whole strings, moving strings between sets,
 * and querying the strings grid function with paging, sorting, search and filters. Strings are
 * created and updated with saveString, which returns the stored id; most checks then go by the
 * uuid looked up from that id. Each test starts as a new sysadmin user. The grid tests share the
 * Grid fixture, whose timestamp mark and second user the filters rely on.
 */
package com.torneno.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.exceptions.AppianScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.Cast;
import com.torneno.core.type.CoreTypeLong;
import com.torneno.core.util.FluentDictionary;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.object.action.delete.DeleteResult;
import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.translation.functions.GetDestinationTranslationSetUuidsForMove;
import com.torneno.translation.functions.GetTranslationStringVersion;
import com.torneno.translation.functions.GetTranslationStringsBySetUuid;
import com.torneno.translation.functions.MoveTranslationStrings;
import com.torneno.translation.host.HostDesignObjectReferences;
import com.torneno.translation.object.TranslationStringObjectType;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationSetService;
import com.torneno.translation.persistence.TranslationString;
import com.torneno.translation.persistence.TranslationStringDao;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.type.cdt.TranslationStringDto;
import com.torneno.type.cdt.value.TranslatedTextDto;
import com.torneno.type.refs.UserRef;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class StringVersionsMoveGridTest {

  /**
   * Language tags, used as keys of the maps built by texts() and as tag arguments to saveString,
   * which parses them with Locale.forLanguageTag.
   */
  private static final String EN = "en-US", FR = "fr-FR";
  /**
   * Set before each test; Grid switches back to it after saving as another user, and the grid test
   * compares the modifier column with its username.
   */
  private UserRef user;

  @Before
  public void actAsAdmin() {
    user = TestContext.actAsNewUser("t3b", true);
  }

  // Read a string now and at an earlier version (object type and getTranslationStringVersion).
  @Test
  public void readsStringNowAndAtVersion() throws Exception {
    TranslationSet set = TestContext.newSet(Locale.US, Locale.FRANCE);
    // A null id creates the string; the returned id is passed back to later saves to update it and
    // add a version.
    long id = saveString(set, null, "d", EN, "Hello v1");
    String uuid = stringUuid(id);
    // This second save becomes version 2 and is the first to carry a French text, so version 1
    // holds English only.
    saveString(set, id, "d", EN, "Hello v2", FR, "Bonjour v2");

    TranslationStringObjectType type = TestContext.bean(TranslationStringObjectType.class);
    assertEquals(Map.of(EN, "Hello v2", FR, "Bonjour v2"), texts(type.read(uuid)));
    assertEquals(Map.of(EN, "Hello v1"), texts(type.read(uuid, 1)));
    assertEquals(Map.of(EN, "Hello v2", FR, "Bonjour v2"), texts(type.read(uuid, 2)));

    // Takes the uuid and a version number; the result is a dictionary whose translatedText is an
    // array of dictionaries, one per enabled locale, unlike type.read, which returns only the
    // texts that were saved.
    Dictionary v1 = (Dictionary) TestContext.call(GetTranslationStringVersion.FN_ID, Type.STRING.valueOf(uuid), Type.INTEGER.valueOf(1)).getValue();
    Dictionary[] v1Texts = (Dictionary[]) v1.get("translatedText").getValue();
    assertEquals("Hello v1", v1Texts[0].get("translatedText").toString());
    assertEquals(2, v1Texts.length); // the primary text, then an empty entry for the other enabled locale
  }

  // Delete one history version (the others stay), then delete the string.
  @Test
  public void deletesOneVersionThenTheString() throws Exception {
    // A single-locale set, so every version holds just the English text.
    TranslationSet set = TestContext.newSet(Locale.US);
    long id = saveString(set, null, "d", EN, "one");
    saveString(set, id, "d", EN, "two");
    // Three saves give versions 1, 2 and 3 with texts one, two and three.
    saveString(set, id, "d", EN, "three");
    String uuid = stringUuid(id);
    TranslationStringObjectType type = TestContext.bean(TranslationStringObjectType.class);
    TranslationStringService strings = TestContext.bean(TranslationStringService.class);
    // delete takes the string's id as a typed value, then optional version numbers as strings.
    TypedValue idValue = new TypedValue(CoreTypeLong.TRANSLATION_STRING_DESIGN_OBJECT, id);

    // After version 2 is deleted, the later versions are renumbered: "three", formerly version 3,
    // is read at 2, and the current version number drops from 3 to 2.
    assertEquals(DeleteResult.Status.SUCCESS, type.delete(idValue, "2").get(0).getStatus());
    assertEquals(2, strings.getCurrentVersionNumber(uuid));
    assertEquals(Map.of(EN, "one"), texts(type.read(uuid, 1)));
    assertEquals(Map.of(EN, "three"), texts(type.read(uuid, 2)));
    assertEquals(Map.of(EN, "three"), texts(type.read(uuid)));
    // A version number that does not exist is refused and deletes nothing.
    assertEquals(DeleteResult.Status.OBJECT_NOT_FOUND, type.delete(idValue, "1", "7").get(0).getStatus());
    // Still 2, so version 1 survived even though it was named alongside the missing 7.
    assertEquals(2, strings.getCurrentVersionNumber(uuid));

    // With no version numbers, the whole string is deleted and its current version number reads 0.
    assertEquals(DeleteResult.Status.SUCCESS, type.delete(idValue).get(0).getStatus());
    assertEquals(0, strings.getCurrentVersionNumber(uuid));
    // Reading a deleted string must throw; the empty catch block is the passing path.
    try {
      type.read(uuid);
      fail("a deleted string is still read");
    } catch (AppianObjectActionException expected) {
    }
  }

  // The other set with the same primary locale is offered, and strings are moved there.
  @Test
  public void movesStringsToAnotherSet() throws Exception {
    // Source enables French and destination does not; otherPrimary has a German primary locale,
    // which makes it an invalid destination.
    TranslationSet source = TestContext.newSet(Locale.US, Locale.FRANCE);
    TranslationSet destination = TestContext.newSet(Locale.US);
    TranslationSet otherPrimary = TestContext.newSet(Locale.GERMANY);
    long a = saveString(source, null, "a", EN, "move me", FR, "déplace-moi");
    long b = saveString(source, null, "b", EN, "me too");
    long c = saveString(source, null, "c", EN, "stay");

    // Returns a String[] of the uuids of sets that strings from the source may be moved to.
    List<String> offered = Arrays.asList((String[]) TestContext.call(GetDestinationTranslationSetUuidsForMove.FN_ID,
        Type.STRING.valueOf(source.getUuid())).getValue());
    assertTrue(offered.contains(destination.getUuid()));
    assertFalse(offered.contains(source.getUuid()) || offered.contains(otherPrimary.getUuid()));

    assertEquals(true, move(source, destination, a, b));
    TranslationStringService strings = TestContext.bean(TranslationStringService.class);
    assertEquals(Set.of(stringUuid(a), stringUuid(b)), uuidsOf(strings.getByTranslationSetUuid(destination.getUuid())));
    assertEquals(Set.of(stringUuid(c)), uuidsOf(strings.getByTranslationSetUuid(source.getUuid())));
    // Moving a with its French text leaves French enabled on the destination, which was created
    // with US only.
    assertTrue(tags(TestContext.bean(TranslationSetService.class).get(destination.getId())).contains(FR));
    // Reading version 1 after the move reports the destination set, so stored history follows the
    // string.
    assertEquals(destination.getId(), TestContext.bean(TranslationStringObjectType.class).read(stringUuid(a), 1).getTranslationSetId());
    // A string that is not in the source set is not moved: the move answers false.
    assertEquals(false, move(source, destination, a));
    // Moving no strings succeeds.
    assertEquals(true, move(source, destination));
  }

  // The count that checks a move locks the strings' rows until its transaction ends.
  @Test
  public void moveCountLocksTheStrings() throws Exception {
    TranslationSet source = TestContext.newSet(Locale.US);
    long id = saveString(source, null, "d", EN, "locked");
    // The template runs the lambda in one transaction, so the lock taken by the count is still
    // held when the second connection tries to lock the same row.
    new TransactionTemplate(TestContext.bean(PlatformTransactionManager.class)).executeWithoutResult(status -> {
      assertEquals(1, TestContext.bean(TranslationStringDao.class).getCountWithLock(List.of(id), source.getId()));
      // A separate connection from the DataSource, outside the template's transaction, so it
      // competes for the row lock.
      try (Connection other = TestContext.bean(DataSource.class).getConnection();
           PreparedStatement select = other.prepareStatement("select id from ts_string where id = ? for update nowait")) {
        select.setLong(1, id);
        // With NOWAIT the query fails at once instead of blocking; reaching fail means the count
        // took no lock.
        select.executeQuery();
        fail("the counted row is not locked");
      } catch (SQLException expected) {
        // 55P03 is the SQL state the second connection must report when NOWAIT meets the held
        // lock; any other SQL error fails here.
        assertEquals("55P03", expected.getSQLState());
      }
    });
  }

  // The strings grid: paging with its total, sort by a property and by a locale column, search.
  @Test
  public void gridPagesSortsAndSearches() throws Exception {
    Grid g = new Grid();
    // Descriptions are c-desc, a-desc, b-desc and d-desc for s1 to s4, so ascending order is s2,
    // s3, s1, s4; startIndex 1 with batch 2 gives s2, s3, and startIndex 3 gives s1, s4;
    // totalCount is 4 whatever the batch size.
    Record page1 = g.query(paging(1, 2, "description", true), null, null, null, null, false, false, false, null);
    assertEquals(4, page1.get("totalCount"));
    assertEquals(List.of(g.s2, g.s3), uuids(page1));
    Record page2 = g.query(paging(3, 2, "description", true), null, null, null, null, false, false, false, null);
    assertEquals(List.of(g.s1, g.s4), uuids(page2));
    assertEquals("c-desc", row(page2, 0).get("description").toString());
    // s1 was saved by the test's admin user, so the modifier column shows that user.
    assertEquals(user.getUsername(), row(page2, 0).get("modifier").toString());

    // A locale column is named "locale-" plus the TranslationLocale id, matching the locale passed
    // to query.
    String frColumn = "locale-" + g.fr;
    Record byFrench = g.query(paging(1, 10, frColumn, false), null, null, null, null, false, false, false, null);
    // Descending by French text gives Zeste (s4), Pomme (s1), Poire (s3), then s2, which has no
    // French text.
    assertEquals(List.of(g.s4, g.s1, g.s3, g.s2), uuids(byFrench));
    assertEquals("Zeste", row(byFrench, 0).get(frColumn).toString());

    // The upper-case search still finds s1's "Pomme", and totalCount counts only the matching
    // rows.
    Record found = g.query(paging(1, 10, "uuid", true), null, "POMME", null, null, false, false, false, null);
    assertEquals(List.of(g.s1), uuids(found));
    assertEquals(1, found.get("totalCount"));
  }

  // The strings grid filters: modifier, dates, needs translations, unreferenced, duplicates, chosen uuids.
  @Test
  public void gridFilters() throws Exception {
    Grid g = new Grid();
    // The modifier filter takes a list of usernames; only s4 was saved by otherUser.
    Value other = Type.LIST_OF_USERNAME.valueOf(new String[] {g.otherUser.getUsername()});
    assertEquals(Set.of(g.s4), Set.copyOf(uuids(g.query(paging(1, 10, null, true), other, null, null, null, false, false, false, null))));
    // A from date of mark keeps only s4, saved after it; a to date of mark keeps s1 to s3.
    assertEquals(Set.of(g.s4), Set.copyOf(uuids(g.query(paging(1, 10, null, true), null, null, g.mark, null, false, false, false, null))));
    assertEquals(Set.of(g.s1, g.s2, g.s3), Set.copyOf(uuids(g.query(paging(1, 10, null, true), null, null, null, g.mark, false, false, false, null))));
    // Only s2 lacks a text for an enabled locale (French).
    assertEquals(List.of(g.s2), uuids(g.query(paging(1, 10, null, true), null, null, null, null, true, false, false, null)));

    // Marks s1 as referenced by a host design object; the finally block removes the reference so
    // it does not carry over to other tests.
    HostDesignObjectReferences.addReferences(List.of(g.s1));
    try {
      assertEquals(Set.of(g.s2, g.s3, g.s4), Set.copyOf(uuids(g.query(paging(1, 10, null, true), null, null, null, null, false, true, false, null))));
      // s1 and s3 count as duplicates: their English texts, Apple and apple, differ only in case.
      assertEquals(Set.of(g.s1, g.s3), Set.copyOf(uuids(g.query(paging(1, 10, null, true), null, null, null, null, false, false, true, null))));
      // Both filters together keep only s3, a duplicate that is not referenced.
      assertEquals(List.of(g.s3), uuids(g.query(paging(1, 10, null, true), null, null, null, null, false, true, true, null)));
      // The chosen-uuids argument limits the rows to the listed strings.
      assertEquals(Set.of(g.s2, g.s4), Set.copyOf(uuids(g.query(paging(1, 10, null, true), null, null, null, null, false, false, false,
          List.of(g.s2, g.s4)))));
    } finally {
      HostDesignObjectReferences.removeReferences(List.of(g.s1));
    }
  }

  // A user without a role on the sets is refused the version read, the grid and the move, and is offered no destination.
  @Test
  public void userWithoutRoleIsRefused() throws Exception {
    TranslationSet source = TestContext.newSet(Locale.US);
    TranslationSet destination = TestContext.newSet(Locale.US);
    long id = saveString(source, null, "d", EN, "private");
    String uuid = stringUuid(id);
    // The sets were created by the admin with no role-map entries, and the new user is not a
    // sysadmin, so it holds no role on either set.
    TestContext.actAsNewUser("t3b-norole", false);

    try {
      TestContext.bean(TranslationStringObjectType.class).read(uuid, 1);
      fail("version read without a role");
    } catch (AppianObjectActionException expected) {
      assertTrue(expected.getCause() instanceof InsufficientPrivilegesException);
    }
    // Offering destinations returns an empty array instead of throwing.
    assertEquals(0, ((String[]) TestContext.call(GetDestinationTranslationSetUuidsForMove.FN_ID, Type.STRING.valueOf(source.getUuid())).getValue()).length);
    try {
      move(source, destination, id);
      fail("move without a role");
    } catch (AppianScriptException expected) {
      assertTrue(expected.getCause() instanceof InsufficientPrivilegesException);
    }
    try {
      // The grid is refused even when called with only the set uuid and paging.
      TestContext.call(GetTranslationStringsBySetUuid.FN_ID, Type.STRING.valueOf(source.getUuid()), paging(1, 10, null, true));
      fail("grid without a role");
    } catch (AppianScriptException expected) {
      assertTrue(expected.getCause() instanceof InsufficientPrivilegesException);
    }
  }

  /** A set of four strings: s1 and s3 share a primary text, s2 lacks French, s4 was saved later by another user. */
  private final class Grid {
    final TranslationSet set = TestContext.newSet(Locale.US, Locale.FRANCE);
    /**
     * The French TranslationLocale id, used both for the locale column name and for the locales
     * argument.
     */
    final long fr = TestContext.locale(Locale.FRANCE).getId();
    final String s1, s2, s3, s4;
    final UserRef otherUser;
    final Value mark;

    Grid() throws Exception {
      s1 = stringUuid(saveString(set, null, "c-desc", EN, "Apple", FR, "Pomme"));
      s2 = stringUuid(saveString(set, null, "a-desc", EN, "banana"));
      s3 = stringUuid(saveString(set, null, "b-desc", EN, "apple", FR, "Poire"));
      // Sleeping 20 ms on each side of mark keeps s1 to s3 strictly before it and s4 strictly
      // after, even with a coarse clock.
      Thread.sleep(20);
      mark = Type.TIMESTAMP.valueOf(Cast.toKTimestamp(System.currentTimeMillis()));
      Thread.sleep(20);
      // s4 is saved while otherUser is current, so it becomes s4's modifier; the admin user is
      // restored afterwards for the queries.
      otherUser = TestContext.actAsNewUser("t3b-other", true);
      s4 = stringUuid(saveString(set, null, "d-desc", EN, "cherry", FR, "Zeste"));
      TestContext.actAs(user, true);
    }

    Record query(Value paging, Value modifiers, String search, Value from, Value to, boolean needsTranslations, boolean unreferenced,
                 boolean duplicates, List<String> chosen) throws Exception {
      // A locale is passed as a dictionary holding only its id.
      Dictionary frLocale = new FluentDictionary().put("id", Type.INTEGER.valueOf((int) fr)).toDictionary();
      // Arguments are positional: null Java values become typed nulls, and the column list is
      // always id, uuid, description and lastModified.
      Value result = TestContext.call(GetTranslationStringsBySetUuid.FN_ID, Type.STRING.valueOf(set.getUuid()), paging, orNull(modifiers),
          search == null ? Type.NULL.nullValue() : Type.STRING.valueOf(search), orNull(from), orNull(to),
          Type.LIST_OF_STRING.valueOf(new String[] {"id", "uuid", "description", "lastModified"}),
          Type.LIST_OF_DICTIONARY.valueOf(new Dictionary[] {frLocale}), Type.getBooleanValue(needsTranslations),
          Type.getBooleanValue(unreferenced), Type.getBooleanValue(duplicates),
          chosen == null ? Type.NULL.nullValue() : Type.LIST_OF_STRING.valueOf(chosen.toArray(new String[0])));
      return (Record) result.getValue();
    }
  }

  private static Value orNull(Value v) {
    return v == null ? Type.NULL.nullValue() : v;
  }

  /**
   * startIndex is 1-based: 1 is the first row and 3 the third, as the paging assertions show.
   */
  private static Value paging(int start, int batch, String sortField, boolean ascending) {
    Map<String, Object> paging = new LinkedHashMap<>();
    paging.put("startIndex", start);
    paging.put("batchSize", batch);
    if (sortField != null) {
      // When sortField is null, no sort key is sent; the tests that do this compare results as
      // sets or expect a single row.
      paging.put("sort", List.of(Map.of("field", sortField, "ascending", ascending)));
    }
    return Value.valueOf(null, paging);
  }

  private static Dictionary row(Record subset, int i) {
    // Each data entry is a Variant wrapping a Value whose own value is the row Dictionary.
    return (Dictionary) ((Variant[]) subset.get("data"))[i].getValue().getValue();
  }

  private static List<String> uuids(Record subset) {
    List<String> uuids = new ArrayList<>();
    for (int i = 0; i < ((Variant[]) subset.get("data")).length; i++) {
      uuids.add(row(subset, i).get("uuid").toString());
    }
    return uuids;
  }

  private static boolean move(TranslationSet source, TranslationSet destination, long... ids) throws Exception {
    // The int cast keeps only the low 32 bits, so ids must fit in an int; no ids gives an empty
    // list, which the move accepts.
    Integer[] stringIds = Arrays.stream(ids).mapToObj(id -> (int) id).toArray(Integer[]::new);
    return TestContext.call(MoveTranslationStrings.FN_ID, Type.LIST_OF_INTEGER.valueOf(stringIds), Type.STRING.valueOf(source.getUuid()),
        Type.STRING.valueOf(destination.getUuid())).booleanValue();
  }

  /** Saves a string through the object type as the host does; id null creates. tagsAndTexts: tag, text, tag, text... */
  private static long saveString(TranslationSet set, Long id, String description, String... tagsAndTexts) throws Exception {
    List<TranslatedTextDto> texts = new ArrayList<>();
    // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on the
    // final tag.
    for (int i = 0; i < tagsAndTexts.length; i += 2) {
      texts.add(TestContext.text(Locale.forLanguageTag(tagsAndTexts[i]), tagsAndTexts[i + 1]));
    }
    com.torneno.type.cdt.value.TranslationStringDto dto = TestContext.stringDto(set, texts);
    dto.setId(id);
    // On update the uuid is looked up from the id; on create both the id and the uuid stay null.
    dto.setUuid(id == null ? null : stringUuid(id));
    dto.setDescription(description);
    return TestContext.saveString(dto).getId();
  }

  private static String stringUuid(long id) {
    // getUuidsFromIds returns a map keyed by id, so the uuid is read back with the same id.
    return TestContext.bean(TranslationStringService.class).getUuidsFromIds(id).get(id);
  }

  private static Map<String, String> texts(TranslationStringDto dto) {
    // Keyed by language tag; two texts with the same tag would make toMap throw
    // IllegalStateException.
    return dto.getTranslatedText().stream().collect(Collectors.toMap(t -> t.getLocale().getLocale(), t -> t.getTranslatedText()));
  }

  private static Set<String> uuidsOf(List<TranslationString> strings) {
    return strings.stream().map(TranslationString::getUuid).collect(Collectors.toSet());
  }

  private static Set<String> tags(TranslationSet set) {
    return set.getEnabledLocales().stream().map(TranslationLocale::getLocaleLanguageTag).collect(Collectors.toSet());
  }
}
