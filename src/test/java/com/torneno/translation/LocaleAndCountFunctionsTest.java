/*
 * Checks the expression functions that list translation locales, name locales by id, test set-name
 * uniqueness, count strings, and find or suggest strings by text. Before each test, actAsAdmin
 * makes a new user current and looks up the en-US, fr-CA and de-DE locale entities, and the
 * assertions compare function results against their ids. Functions are invoked through
 * TestContext.call with their FN_ID and portable Values. Results are read as ImmutableDictionary
 * or Dictionary arrays, keyed by a locale id as a string or by the text searched.
 */
package com.torneno.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.translation.functions.GetAllTranslationLocales;
import com.torneno.translation.functions.GetTranslatedLocaleNameByIds;
import com.torneno.translation.functions.GetTranslationStringCount;
import com.torneno.translation.functions.GetTranslationStringsByText;
import com.torneno.translation.functions.GetTranslationStringsTotalCountBySetId;
import com.torneno.translation.functions.TranslationSetIsNameUniqueFunction;
import com.torneno.translation.functions.TranslationStringSuggestFunction;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationLocaleService;
import com.torneno.translation.persistence.TranslationSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class LocaleAndCountFunctionsTest {

  /**
   * Looked up again before each test; enUs, frCa and deDe hold the locale rows whose ids the keyed
   * results are checked against.
   */
  private TranslationLocaleService locales;
  private TranslationLocale enUs;
  private TranslationLocale frCa;
  private TranslationLocale deDe;

  @Before
  public void actAsAdmin() {
    TestContext.actAsNewUser("t4a", true);
    locales = TestContext.bean(TranslationLocaleService.class);
    enUs = TestContext.locale(Locale.US);
    frCa = TestContext.locale(Locale.CANADA_FRENCH);
    deDe = TestContext.locale(Locale.GERMANY);
  }

  // Choice labels in the user's language with the locale tag, sorted, ids aligned with them.
  @Test
  public void allTranslationLocalesGivesLabelsAndIds() throws Exception {
    // choiceLabels and choiceValues are parallel arrays, so the id for a label is found at that
    // label's index.
    ImmutableDictionary result = (ImmutableDictionary) TestContext.call(GetAllTranslationLocales.FN_ID).getValue();
    List<String> labels = Arrays.asList((String[]) result.getValue("choiceLabels").getValue());
    List<Integer> ids = Arrays.asList((Integer[]) result.getValue("choiceValues").getValue());
    assertEquals(locales.getAll().size(), labels.size());
    assertEquals(labels.size(), ids.size());
    List<String> sorted = new ArrayList<>(labels);
    // sort(null) uses natural String order, so the labels must already come back in that order.
    sorted.sort(null);
    assertEquals(sorted, labels);
    // A label is the display name followed by the tag in brackets, written with an underscore; a
    // language-only locale such as es shows just the language name.
    assertEquals(frCa.getId().intValue(), (int) ids.get(labels.indexOf("French (Canada) [fr_CA]")));
    assertEquals(deDe.getId().intValue(), (int) ids.get(labels.indexOf("German (Germany) [de_DE]")));
    assertEquals(locales.getTranslationLocaleByJavaLocale(Locale.forLanguageTag("es")).getId().intValue(),
        (int) ids.get(labels.indexOf("Spanish [es]")));
  }

  // Display names, without the tag, keyed by the given ids; duplicates fold into one entry.
  @Test
  public void translatedLocaleNamesByIds() throws Exception {
    // frCa appears twice among three ids, so two entries are expected, each keyed by the id as a
    // string.
    Value ids = Type.LIST_OF_INTEGER.valueOf(new Integer[] {frCa.getId().intValue(), deDe.getId().intValue(), frCa.getId().intValue()});
    Map<String, Value> names = ((ImmutableDictionary) TestContext.call(GetTranslatedLocaleNameByIds.FN_ID, ids).getValue()).asMap();
    assertEquals(2, names.size());
    assertEquals("French (Canada)", names.get(String.valueOf(frCa.getId())).toString());
    assertEquals("German (Germany)", names.get(String.valueOf(deDe.getId())).toString());
    // Null ids beside real ones are dropped.
    Value withNull = Type.LIST_OF_INTEGER.valueOf(new Integer[] {frCa.getId().intValue(), null});
    assertEquals(Set.of(String.valueOf(frCa.getId())),
        ((ImmutableDictionary) TestContext.call(GetTranslatedLocaleNameByIds.FN_ID, withNull).getValue()).asMap().keySet());
  }

  // A name another set has is not unique; the set's own name is, with its uuid or by name alone when free.
  @Test
  public void setNameUniqueness() throws Exception {
    TranslationSet set = TestContext.newSet(Locale.US, Locale.CANADA_FRENCH, Locale.GERMANY);
    Value name = Type.STRING.valueOf(set.getName());
    Value otherName = Type.STRING.valueOf(TestContext.unique("t4a-free"));
    // With a uuid, the name is checked against sets other than that uuid's; with the name alone
    // every set counts, so the set's own name is then taken.
    assertFalse(isUnique(name, Type.STRING.valueOf("some-other-uuid")));
    assertTrue(isUnique(name, Type.STRING.valueOf(set.getUuid())));
    assertTrue(isUnique(otherName, Type.STRING.valueOf("some-other-uuid")));
    assertFalse(isUnique(name));
    assertTrue(isUnique(otherName));
  }

  // Texts per enabled locale (empty locales left out) and the total number of strings.
  @Test
  public void stringCounts() throws Exception {
    TranslationSet set = TestContext.newSet(Locale.US, Locale.CANADA_FRENCH, Locale.GERMANY);
    // The second string has no French text, so en-US counts two texts, fr-CA one and de-DE none,
    // which leaves de-DE out and the map at two entries.
    saveString(set, "t4a one", "t4a un");
    saveString(set, "t4a two", null);
    Map<String, Value> perLocale = ((ImmutableDictionary) TestContext.call(GetTranslationStringCount.FN_ID,
        Type.STRING.valueOf(set.getUuid())).getValue()).asMap();
    assertEquals(2, perLocale.size());
    assertEquals(2L, perLocale.get(String.valueOf(enUs.getId())).longValue());
    assertEquals(1L, perLocale.get(String.valueOf(frCa.getId())).longValue());
    // The total is asked for by the set's integer id, while the per-locale count takes the set's
    // uuid.
    Value total = TestContext.call(GetTranslationStringsTotalCountBySetId.FN_ID, Type.INTEGER.valueOf(set.getId().intValue()));
    assertEquals(2L, total.longValue());
  }

  // Strings found by their primary text (case-insensitive) and suggested by a term in the user's locale.
  @Test
  public void stringsFoundByText() throws Exception {
    TranslationSet set = TestContext.newSet(Locale.US, Locale.CANADA_FRENCH, Locale.GERMANY);
    // A unique word keeps strings saved by other tests from matching, so exactly one match and one
    // suggestion can be expected.
    String word = TestContext.unique("t4aword");
    String uuid = saveString(set, "Hello " + word, "Bonjour " + word);
    // Three search texts: the primary text in upper case, one that matches nothing, and a single
    // space; two result entries are expected, so the blank text yields none.
    Value texts = Type.LIST_OF_STRING.valueOf(new String[] {("hello " + word).toUpperCase(Locale.ROOT), "no such " + word, " "});
    ImmutableDictionary[] found = (ImmutableDictionary[]) TestContext.call(GetTranslationStringsByText.FN_ID, texts,
        Type.INTEGER.valueOf(set.getId().intValue())).getValue();
    assertEquals(2, found.length);
    // Each entry is keyed by the text as searched, and its matches map the stored primary text to
    // the string's uuid.
    Dictionary[] matches = (Dictionary[]) found[0].getValue(("hello " + word).toUpperCase(Locale.ROOT)).getValue();
    assertEquals(1, matches.length);
    assertEquals(uuid, matches[0].get("Hello " + word).toString());
    assertNull(found[1].getValue("no such " + word).getValue());

    // The term is searched within the listed set ids.
    Dictionary[] suggestions = (Dictionary[]) TestContext.call(TranslationStringSuggestFunction.FN_ID, Type.STRING.valueOf(word),
        Type.LIST_OF_INTEGER.valueOf(new Integer[] {set.getId().intValue()})).getValue();
    assertEquals(1, suggestions.length);
    assertEquals("Hello " + word, suggestions[0].get("translatedText").toString());
    assertEquals(uuid, suggestions[0].get("uuid").toString());
    assertEquals(set.getName(), suggestions[0].get("translationSetName").toString());
  }

  // A set the user may not see is skipped by suggestions (given or not);
  // an unknown set uuid fails the count.
  @Test
  public void hiddenAndUnknownSets() throws Exception {
    TranslationSet set = TestContext.newSet(Locale.US, Locale.CANADA_FRENCH, Locale.GERMANY);
    String word = TestContext.unique("t4ahidden");
    saveString(set, "Hidden " + word, null);
    // This new user gets the flag false and is not named in the set's role map.
    TestContext.actAsNewUser("t4a-norole", false);
    Value term = Type.STRING.valueOf(word);
    assertEquals(0, ((Dictionary[]) TestContext.call(TranslationStringSuggestFunction.FN_ID, term,
        Type.LIST_OF_INTEGER.valueOf(new Integer[] {set.getId().intValue()})).getValue()).length);
    // An empty list of set ids still yields no suggestion from the hidden set.
    assertEquals(0, ((Dictionary[]) TestContext.call(TranslationStringSuggestFunction.FN_ID, term,
        Type.LIST_OF_INTEGER.valueOf(new Integer[0])).getValue()).length);
    // An administrator is made current again, so the count can only fail on the unknown uuid.
    TestContext.actAsNewUser("t4a", true);
    assertThrows(AppianRuntimeException.class, () -> TestContext.call(GetTranslationStringCount.FN_ID, Type.STRING.valueOf("no-such-set-uuid")));
  }

  /**
   * Passes the name alone, or the name and a set uuid, on to the uniqueness function unchanged.
   */
  private boolean isUnique(Value... args) throws Exception {
    return TestContext.call(TranslationSetIsNameUniqueFunction.FN_ID, args).booleanValue();
  }

  /** Saves a string with an en-US text and, unless null, a fr-CA one through the object type; gives its uuid. */
  private static String saveString(TranslationSet set, String primary, String french) throws Exception {
    // When french is null, a null fr-CA text is passed on; the count test expects such a string to
    // add nothing to fr-CA.
    return TestContext.saveString(TestContext.stringDto(set,
        List.of(TestContext.text(Locale.US, primary), TestContext.text(Locale.CANADA_FRENCH, french)))).getUuid();
  }
}
