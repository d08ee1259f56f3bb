/*
 * Tests the translation expression functions by calling each one through TestContext with typed
 * Values and checking what it returns. Before each test, setUp switches to a new user and looks up
 * the locale records for en-US and fr-FR. The set-and-locale checks take these records' ids
 * through call. Strings are stored through saveString or TestContext.saveString, which build a
 * string DTO for a set, and the lookup tests then read them back by uuid or by id.
 */
package com.torneno.translation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.translation.cache.TranslationDataCacheManager;
import com.torneno.translation.functions.ExtractTranslationString;
import com.torneno.translation.functions.GetCloseParenthesesOfExpression;
import com.torneno.translation.functions.GetTranslationSetDesignObjectConfiguration;
import com.torneno.translation.functions.GetTranslationStringValueByUuidOrId;
import com.torneno.translation.functions.GetTranslationStringVariablesFromString;
import com.torneno.translation.functions.IsValidTranslationString;
import com.torneno.translation.functions.TranslationSetPrimaryLocaleCompareVariables;
import com.torneno.translation.functions.TranslationSetPrimaryLocaleContainsStringValues;
import com.torneno.translation.object.TranslationStringObjectType;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.type.cdt.value.TranslationStringDto;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class TextAndValueFunctionsTest {

  /**
   * Looked up again before every test; call passes their ids rather than the Locale objects.
   */
  private TranslationLocale enUs;
  private TranslationLocale frFr;

  @Before
  public void actAsAdmin() {
    TestContext.actAsNewUser("t4b", true);
    enUs = TestContext.locale(Locale.US);
    frFr = TestContext.locale(Locale.FRANCE);
  }

  // A locale is complete only when every string has text in it; variables mismatch against the primary text.
  @Test
  public void primaryLocaleChecks() throws Exception {
    TranslationSet set = TestContext.newSet(Locale.US, Locale.FRANCE);
    saveString(set, "Hello {name}", "Bonjour {name}", "name");
    saveString(set, "Bye", null);
    // fr-FR is incomplete because "Bye" was saved with a null French text.
    assertFalse(call(TranslationSetPrimaryLocaleContainsStringValues.FN_ID, set, frFr).booleanValue());
    assertTrue(call(TranslationSetPrimaryLocaleContainsStringValues.FN_ID, set, enUs).booleanValue());
    // false means no mismatch was found: "Bonjour {name}" carries the same variable as "Hello
    // {name}", and the null French text of "Bye" is not reported.
    assertFalse(call(TranslationSetPrimaryLocaleCompareVariables.FN_ID, set, frFr).booleanValue());
    saveString(set, "Hi {user}", "Salut {nom}", "user");
    // Now {nom} in the French text differs from {user} in the en-US text, so a mismatch is
    // reported.
    assertTrue(call(TranslationSetPrimaryLocaleCompareVariables.FN_ID, set, frFr).booleanValue());
  }

  // Quotes stripped from a selection, the matching parenthesis, the variables of a text, and validity.
  @Test
  public void textHelpers() throws Exception {
    // Surrounding spaces and the double quotes are stripped: "  \"Hello {name}\" " becomes "Hello
    // {name}". The result is a dictionary keyed by EXTRACTED_TRANSLATION_STRING.
    ImmutableDictionary extracted = (ImmutableDictionary) TestContext.call(ExtractTranslationString.FN_ID,
        Type.STRING.valueOf("  \"Hello {name}\" ")).getValue();
    assertEquals("Hello {name}", extracted.getValue(ExtractTranslationString.EXTRACTED_TRANSLATION_STRING).toString());
    // In "a(b(c)d)e" the search starts at index 0 and reaches '(' at 1. The inner pair at 3 and 5
    // is skipped, so the match is the ')' at index 7.
    assertEquals(7L, TestContext.call(GetCloseParenthesesOfExpression.FN_ID, Type.STRING.valueOf("a(b(c)d)e"),
        Type.INTEGER.valueOf(0)).longValue());
    // Variables come back in order of first appearance, with the repeated {first} dropped and the
    // backslash-escaped braces not counted.
    assertArrayEquals(new String[] {"first", "second"}, (String[]) TestContext.call(GetTranslationStringVariablesFromString.FN_ID,
        Type.STRING.valueOf("{first} and \\{escaped\\} then {second} {first}")).getValue());
    // Escaped braces do not make a string invalid, but a variable name containing a space does.
    assertTrue(TestContext.call(IsValidTranslationString.FN_ID, Type.STRING.valueOf("Hi {name}, \\{off\\}")).booleanValue());
    assertFalse(TestContext.call(IsValidTranslationString.FN_ID, Type.STRING.valueOf("Hi {first name}")).booleanValue());
  }

  // The text in the user's locale (en-US) by uuid and by id, through the supplier and cache; an update is served.
  @Test
  public void stringValueByUuidOrId() throws Exception {
    // French is listed first, yet the lookups below return the en-US text, which is the user's
    // locale.
    TranslationSet set = TestContext.newSet(Locale.FRANCE, Locale.US);
    long stringId = saveString(set, "Hello", "Bonjour");
    String uuid = TestContext.bean(TranslationStringService.class).getUuidsFromIds(stringId).get(stringId);
    Value id = Type.INTEGER.valueOf((int) stringId);
    // Passed in the uuid position, with the numeric id as the second argument, for the by-id
    // lookups.
    Value none = Type.STRING.valueOf("");
    assertEquals("Hello", TestContext.call(GetTranslationStringValueByUuidOrId.FN_ID, Type.STRING.valueOf(uuid)).toString());
    assertEquals("Hello", TestContext.call(GetTranslationStringValueByUuidOrId.FN_ID, none, id).toString());
    // Reading by uuid leaves an entry for that uuid in the string data cache.
    assertNotNull(TestContext.bean(TranslationDataCacheManager.class).getStringDataCache().get(uuid));
    // The designer edits what it read: the stored string with its ids, one text changed.
    TranslationStringObjectType objectType = TestContext.bean(TranslationStringObjectType.class);
    TranslationStringDto edited = objectType.readValueBasedDto(uuid);
    // Only the en-US text is changed; the fr-FR text keeps "Bonjour" and the stored ids are kept.
    edited.getTranslatedText().stream().filter(t -> "en-US".equals(t.getLocale().getLocale())).forEach(t -> t.setTranslatedText("Hello again"));
    objectType.save(TestContext.toCdt(edited));
    // Both the uuid and the id lookup return the new text after the save, so the entry cached
    // above is not served stale by either key.
    assertEquals("Hello again", TestContext.call(GetTranslationStringValueByUuidOrId.FN_ID, Type.STRING.valueOf(uuid)).toString());
    assertEquals("Hello again", TestContext.call(GetTranslationStringValueByUuidOrId.FN_ID, none, id).toString());
  }

  // A Spanish (Mexico) user reads the plain Spanish text of a set that enables plain Spanish.
  @Test
  public void spanishMexicoReadsPlainSpanishText() throws Exception {
    TranslationSet set = TestContext.newSet(Locale.US, Locale.forLanguageTag("es"));
    String uuid = TestContext.saveString(TestContext.stringDto(set,
        List.of(TestContext.text(Locale.US, "Hello"), TestContext.text(Locale.forLanguageTag("es"), "Hola")))).getUuid();
    // The set has no es-MX text, so a user in es-MX gets the plain "es" text "Hola" instead of the
    // en-US one.
    assertEquals("Hola", TestContext.callIn(Locale.forLanguageTag("es-MX"), GetTranslationStringValueByUuidOrId.FN_ID,
        Type.STRING.valueOf(uuid)).toString());
  }

  // A known key gives its configured value (the default here); an unknown key gives null.
  @Test
  public void designObjectConfiguration() throws Exception {
    // The value comes back as text, here the default "50".
    assertEquals("50", TestContext.call(GetTranslationSetDesignObjectConfiguration.FN_ID,
        Type.STRING.valueOf("bulkCreate.batchSize")).toString());
    // An unknown key gives a null value rather than an error.
    assertNull(TestContext.call(GetTranslationSetDesignObjectConfiguration.FN_ID, Type.STRING.valueOf("no.such.key")).getValue());
  }

  /**
   * Both primary-locale functions are called with the set id first and the locale id second, each
   * as an INTEGER value.
   */
  private static Value call(Id fnId, TranslationSet set, TranslationLocale locale) throws Exception {
    return TestContext.call(fnId, Type.INTEGER.valueOf(set.getId().intValue()), Type.INTEGER.valueOf(locale.getId().intValue()));
  }

  /** Saves a new string with an en-US text and, unless null, a fr-FR one through the object type; gives its id. */
  private static long saveString(TranslationSet set, String english, String french, String... variables) throws Exception {
    // The varargs are handed to stringDto together with the two texts. The id returned here is
    // what stringValueByUuidOrId maps to a uuid.
    return TestContext.saveString(TestContext.stringDto(set,
        List.of(TestContext.text(Locale.US, english), TestContext.text(Locale.FRANCE, french)), variables)).getId();
  }
}
