/*
 * Covers saving and deleting translation sets and strings through the set service and the object
 * types, and the role rules that allow or refuse each action. Tests create users through
 * UserService, switch the current user with actAs or actAsNewUser, and build sets with newSet,
 * optionally with a role map. Strings are saved as CDT DTOs built by stringDto. readValueBasedDto
 * returns the value-based DTO, which toCdt turns back into a CDT for a re-save. versionNumber
 * reads the current history number through an expression function, and the assertions expect 0 for
 * a string with no history.
 */
package com.torneno.translation;

import static com.torneno.translation.TestContext.locale;
import static com.torneno.translation.TestContext.newSet;
import static com.torneno.translation.TestContext.role;
import static com.torneno.translation.TestContext.text;
import static com.torneno.translation.TestContext.toCdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torneno.core.API;
import com.torneno.core.localization.functions.TranslationVariablesExtractor;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.action.delete.DeleteResult;
import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.translation.functions.GetTranslationStringCurrentVersionNumber;
import com.torneno.translation.object.TranslationSetDeleteObjectType;
import com.torneno.translation.object.TranslationSetObjectType;
import com.torneno.translation.object.TranslationStringObjectType;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationSetService;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.type.cdt.TranslationSetDto;
import com.torneno.type.cdt.TranslationStringDto;
import com.torneno.type.cdt.value.TranslatedTextDto;
import com.torneno.type.cdt.value.TranslationLocaleDto;
import com.torneno.type.cdt.value.TranslationStringVariableDto;
import com.torneno.type.refs.UserRef;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;

public class SetAndStringSaveTest {

  /**
   * A string DTO as the host hands it to the object type (the value DTO's typed value), with the
   * variables the designer takes from the {name} placeholders of the primary text.
   */
  private static TranslationStringDto stringDto(TranslationSet set, String uuid, String enText, String frText) {
    // Variables come from the English text only; for example, "Hello {name}, {count} new" gives
    // name and count, and the French text is not scanned.
    String[] variables = TranslationVariablesExtractor.extractDynamicVariablesFromString(enText).toArray(new String[0]);
    com.torneno.type.cdt.value.TranslationStringDto dto =
        TestContext.stringDto(set, List.of(text(Locale.US, enText), text(Locale.FRANCE, frText)), variables);
    dto.setUuid(uuid);
    dto.setDescription("greeting");
    // The value DTO is converted to the CDT form that save and bulkSave accept.
    return toCdt(dto);
  }

  private static Map<String, String> textsByTag(com.torneno.type.cdt.value.TranslationStringDto dto) {
    // Maps each locale tag to its text, such as en-US to the English text; Collectors.toMap throws
    // IllegalStateException if two texts share a tag.
    return dto.getTranslatedText().stream().collect(Collectors.toMap(t -> t.getLocale().getLocale(), TranslatedTextDto::getTranslatedText));
  }

  private static DeleteResult.Status deleteSet(TranslationSet set) {
    Value id = Type.TRANSLATION_SET_DESIGN_OBJECT.valueOf(set.getId().intValue());
    // Deletes through the set delete object type by design-object id and reports only the first
    // result's status.
    return TestContext.bean(TranslationSetDeleteObjectType.class).delete(API.valueToTypedValue(id)).get(0).getStatus();
  }

  private static int versionNumber(String uuid) throws Exception {
    // Reads the current version number of a string by uuid; the refused-save and deletion cases
    // expect 0 here.
    return (Integer) TestContext.call(GetTranslationStringCurrentVersionNumber.FN_ID, Type.STRING.valueOf(uuid)).getValue();
  }

  // createOrUpdate creates and updates a set; TranslationSetObjectType.read gives it back.
  @Test
  public void createUpdateAndReadSet() throws Exception {
    // The creator is made current with the flag false; the editor is only created, never made
    // current.
    UserRef creator = TestContext.actAsNewUser("j4", false);
    UserRef editor = TestContext.bean(UserService.class).createUser(TestContext.unique("j4ed"));
    // One second of slack lets a creation timestamp with coarser precision still fall at or after
    // this start time.
    long before = System.currentTimeMillis() - 1000;
    TranslationSet created = newSet(List.of(role(Roles.TRANSLATION_SET_EDITOR, editor)), Locale.US, Locale.FRANCE);
    TranslationSetService service = TestContext.bean(TranslationSetService.class);

    TranslationSet stored = service.getByUuid(created.getUuid());
    stored.setName(created.getName() + "-renamed");
    // The loaded set is renamed and gains de-DE, and saving it updates the same row, so
    // createOrUpdate returns the original id.
    stored.getEnabledLocales().add(locale(Locale.GERMANY));
    assertEquals(created.getId(), service.createOrUpdate(stored));

    TranslationSetDto read = TestContext.bean(TranslationSetObjectType.class).read(created.getUuid());
    assertEquals(created.getId(), read.getId());
    assertEquals(created.getName() + "-renamed", read.getName());
    assertEquals("en-US", read.getDefaultLocale().getLocale());
    assertEquals(ImmutableSet.of("en-US", "fr-FR", "de-DE"),
        read.getEnabledLocales().stream().map(TranslationLocaleDto::getLocale).collect(Collectors.toSet()));
    assertEquals(creator.getUsername(), read.getCreatedByUserName());
    assertTrue(read.getCreatedAt().getTime() >= before && read.getCreatedAt().getTime() <= System.currentTimeMillis());
    // The role map given on create is kept, with the creator as administrator.
    Map<Role, RoleMapEntry> roles = service.getByUuid(created.getUuid()).getRoleMap().getEntriesByRole();
    assertTrue(roles.get(Roles.TRANSLATION_SET_EDITOR).hasPermissionInRole(editor.getUsername(), ImmutableSet.of()));
    assertTrue(roles.get(Roles.TRANSLATION_SET_ADMIN).hasPermissionInRole(creator.getUsername(), ImmutableSet.of()));
  }

  // A set is visible to a user its role map names, refused to one it does not, and seen by a system administrator.
  @Test
  public void setVisibleThroughRoleMap() throws Exception {
    UserRef viewer = TestContext.bean(UserService.class).createUser(TestContext.unique("j6v"));
    TestContext.actAsNewUser("j6owner", false);
    TranslationSet set = newSet(List.of(role(Roles.TRANSLATION_SET_VIEWER, viewer)), Locale.US, Locale.FRANCE);
    TranslationSetService service = TestContext.bean(TranslationSetService.class);
    TranslationSetObjectType objectType = TestContext.bean(TranslationSetObjectType.class);

    // actAs switches to an existing user, here the one the role map names as viewer.
    TestContext.actAs(viewer, false);
    assertEquals(set.getName(), objectType.read(set.getUuid()).getName());
    assertTrue(uuids(service.getTranslationSets()).contains(set.getUuid()));

    // A new user the role map does not name is refused by read with the
    // not-found-or-insufficient-privileges code, and is left out of the set listing.
    TestContext.actAsNewUser("j6stranger", false);
    try {
      objectType.read(set.getUuid());
      fail("a user the role map does not name must be refused");
    } catch (AppianObjectActionException e) {
      assertEquals(ErrorCode.TRANSLATION_SET_NOT_FOUND_INSUFFICIENT_PRIVILEGES, e.getErrorCode());
    }
    assertFalse(uuids(service.getTranslationSets()).contains(set.getUuid()));

    TestContext.actAsNewUser("j6admin", true);
    assertEquals(set.getName(), objectType.read(set.getUuid()).getName());
    assertTrue(uuids(service.getTranslationSets()).contains(set.getUuid()));
  }

  private static Set<String> uuids(List<TranslationSet> sets) {
    return sets.stream().map(TranslationSet::getUuid).collect(Collectors.toSet());
  }

  // Deleting a set deletes its strings and their history.
  @Test
  public void deleteSetWithItsStrings() throws Exception {
    TestContext.actAsNewUser("j7", false);
    TranslationSet set = newSet(Locale.US, Locale.FRANCE);
    // The uuid is made up front so it can still be looked up after the set is gone.
    String uuid = UUID.randomUUID().toString();
    TestContext.bean(TranslationStringObjectType.class).save(stringDto(set, uuid, "Bye {who}", "Au revoir {who}"));
    assertEquals(1, versionNumber(uuid));

    assertEquals(DeleteResult.Status.SUCCESS, deleteSet(set));

    // The lookups run as a new user with the flag true, the flag this suite uses where a system
    // administrator must see everything.
    TestContext.actAsNewUser("j7admin", true);
    try {
      TestContext.bean(TranslationStringService.class).getByUuid(uuid);
      fail("the set's string must be gone");
    } catch (ObjectNotFoundException expected) {
    }
    // A version number of 0 means no history is left for the uuid, and the deleted set's id maps
    // to no uuid.
    assertEquals(0, versionNumber(uuid));
    assertTrue(TestContext.bean(TranslationSetService.class).getUuidsFromIds(set.getId()).isEmpty());
  }

  // Save stores the texts and {name} variables, writes a history row per save; a blank primary text is refused.
  @Test
  public void saveStringWithVariablesAndHistory() throws Exception {
    TestContext.actAsNewUser("j8", false);
    TranslationSet set = newSet(Locale.US, Locale.FRANCE);
    TranslationStringObjectType objectType = TestContext.bean(TranslationStringObjectType.class);
    String uuid = UUID.randomUUID().toString();

    // save returns a design-object Value whose payload is the new string's integer id.
    Value saved = objectType.save(stringDto(set, uuid, "Hello {name}, {count} new", "Bonjour {name}")).getValue();
    assertEquals(Type.TRANSLATION_STRING_DESIGN_OBJECT, saved.getType());
    com.torneno.type.cdt.value.TranslationStringDto read = objectType.readValueBasedDto(uuid);
    assertEquals(((Integer) saved.getValue()).longValue(), read.getId().longValue());
    assertEquals(set.getId(), read.getTranslationSetId());
    assertEquals(Map.of("en-US", "Hello {name}, {count} new", "fr-FR", "Bonjour {name}"), textsByTag(read));
    assertEquals(ImmutableSet.of("name", "count"),
        read.getTranslationStringVariables().stream().map(TranslationStringVariableDto::getName).collect(Collectors.toSet()));
    assertEquals(1, versionNumber(uuid));

    // Changing the French text of the read-back DTO and saving it again replaces the text and
    // takes the version number to 2.
    read.getTranslatedText().stream().filter(t -> "fr-FR".equals(t.getLocale().getLocale())).findFirst().get()
        .setTranslatedText("Salut {name}");
    objectType.save(toCdt(read));
    assertEquals("Salut {name}", textsByTag(objectType.readValueBasedDto(uuid)).get("fr-FR"));
    assertEquals(2, versionNumber(uuid));

    // A primary text of only spaces is refused with its own error code, and the version number of
    // 0 checked afterwards shows no history was written.
    String blankUuid = UUID.randomUUID().toString();
    try {
      objectType.save(stringDto(set, blankUuid, "   ", "Texte"));
      fail("a blank primary text must be refused");
    } catch (AppianRuntimeException e) {
      assertEquals(ErrorCode.PRIMARY_TRANSLATED_TEXT_NOT_EMPTY_OR_CONTAINS_WHITESPACES, e.getErrorCode());
    }
    assertEquals(0, versionNumber(blankUuid));
  }

  // bulkSave stores several strings of one set, each with its texts and a history row.
  @Test
  public void bulkSaveStrings() throws Exception {
    TestContext.actAsNewUser("j9", false);
    TranslationSet set = newSet(Locale.US, Locale.FRANCE);
    TranslationStringObjectType objectType = TestContext.bean(TranslationStringObjectType.class);
    String first = UUID.randomUUID().toString();
    String second = UUID.randomUUID().toString();

    // bulkSave takes the CDTs of one set and returns a list-typed Value with one id per string,
    // here two.
    Value saved = objectType.bulkSave(Arrays.asList(
        stringDto(set, first, "Yes", "Oui"),
        stringDto(set, second, "{n} files", "{n} fichiers"))).getValue();

    assertEquals(Type.LIST_OF_TRANSLATION_STRING_DESIGN_OBJECT, saved.getType());
    assertEquals(2, ((Integer[]) saved.getValue()).length);
    assertEquals(Map.of("en-US", "Yes", "fr-FR", "Oui"), textsByTag(objectType.readValueBasedDto(first)));
    com.torneno.type.cdt.value.TranslationStringDto secondRead = objectType.readValueBasedDto(second);
    assertEquals(Map.of("en-US", "{n} files", "fr-FR", "{n} fichiers"), textsByTag(secondRead));
    // The placeholder {n} yields a single variable named n.
    assertEquals("n", secondRead.getTranslationStringVariables().get(0).getName());
    assertEquals(set.getId(), secondRead.getTranslationSetId());
    assertEquals(1, versionNumber(first));
    assertEquals(1, versionNumber(second));
  }

  // A viewer may not update a set, an editor may not delete it, and the default
  // locale may only move to a locale in which every string of the set has a text.
  @Test
  public void setRoleAndDefaultLocaleRules() throws Exception {
    // The viewer and editor are created first and named in the role map, while the set's creator
    // is a third user with the flag false.
    UserRef viewer = TestContext.bean(UserService.class).createUser(TestContext.unique("rulesv"));
    UserRef editor = TestContext.bean(UserService.class).createUser(TestContext.unique("rulese"));
    TestContext.actAsNewUser("rules", false);
    TranslationSet set = newSet(List.of(role(Roles.TRANSLATION_SET_VIEWER, viewer), role(Roles.TRANSLATION_SET_EDITOR, editor)),
        Locale.US, Locale.FRANCE);
    String uuid = UUID.randomUUID().toString();
    TestContext.bean(TranslationStringObjectType.class).save(stringDto(set, uuid, "Hi", "Salut"));
    TranslationSetService service = TestContext.bean(TranslationSetService.class);

    // The viewer's update fails with an InsufficientPrivilegesException thrown by the set service.
    TestContext.actAs(viewer, false);
    TranslationSet asViewer = service.getByUuid(set.getUuid());
    asViewer.setName(set.getName() + "-by-viewer");
    try {
      service.createOrUpdate(asViewer);
      fail("a viewer must not update the set");
    } catch (InsufficientPrivilegesException expected) {
    }

    TestContext.actAs(editor, false);
    // The editor's delete does not throw; the refusal comes back as the result status.
    assertEquals(DeleteResult.Status.INSUFFICIENT_PRIVILEGES, deleteSet(set));
    // The refused delete leaves the set's strings and their history in place.
    assertEquals("Hi", textsByTag(TestContext.bean(TranslationStringObjectType.class).readValueBasedDto(uuid)).get("en-US"));
    assertEquals(1, versionNumber(uuid));
    TranslationSet asEditor = service.getByUuid(set.getUuid());
    // The string has only en-US and fr-FR texts, so moving the default to de-DE is refused, while
    // fr-FR is accepted below.
    asEditor.setDefaultLocale(locale(Locale.GERMANY));
    try {
      service.createOrUpdate(asEditor);
      fail("a default locale without the strings' texts must be refused");
    } catch (AppianRuntimeException e) {
      assertEquals(ErrorCode.TRANSLATION_STRING_MISSING_PRIMARY_LOCALE_VALUE, e.getErrorCode());
    }
    asEditor.setDefaultLocale(locale(Locale.FRANCE));
    service.createOrUpdate(asEditor);
    TranslationSetDto read = TestContext.bean(TranslationSetObjectType.class).read(set.getUuid());
    assertEquals("fr-FR", read.getDefaultLocale().getLocale());
    // The name is unchanged because the viewer's rename was refused and the editor changed only
    // the default locale.
    assertEquals(set.getName(), read.getName());
  }

  // A save may not move a string to another set, and a viewer of the set may neither
  // save in it nor delete a string of it (the refused delete keeps the string's history).
  @Test
  public void stringSaveRules() throws Exception {
    UserRef viewer = TestContext.bean(UserService.class).createUser(TestContext.unique("j8v"));
    TestContext.actAsNewUser("j8rules", false);
    TranslationSet set = newSet(List.of(role(Roles.TRANSLATION_SET_VIEWER, viewer)), Locale.US, Locale.FRANCE);
    TranslationSet other = newSet(Locale.US, Locale.FRANCE);
    TranslationStringObjectType objectType = TestContext.bean(TranslationStringObjectType.class);
    String uuid = UUID.randomUUID().toString();
    objectType.save(stringDto(set, uuid, "Hi", "Salut"));

    com.torneno.type.cdt.value.TranslationStringDto moved = objectType.readValueBasedDto(uuid);
    // Pointing the read-back string at another set's id is refused with
    // TRANSLATION_UNABLE_TO_MOVE_FAILURE, and the checks after it show the string still in its set
    // at version 1.
    moved.setTranslationSetId(other.getId());
    try {
      objectType.save(toCdt(moved));
      fail("a save must not move a string to another set");
    } catch (AppianRuntimeException e) {
      assertEquals(ErrorCode.TRANSLATION_UNABLE_TO_MOVE_FAILURE, e.getErrorCode());
    }
    assertEquals(set.getId(), objectType.readValueBasedDto(uuid).getTranslationSetId());
    assertEquals(1, versionNumber(uuid));

    TestContext.actAs(viewer, false);
    String byViewer = UUID.randomUUID().toString();
    try {
      // A viewer's save is refused through AppianObjectActionException, with the same code that a
      // user the role map does not name gets from read.
      objectType.save(stringDto(set, byViewer, "Hey", "Coucou"));
      fail("a viewer must not save a string in the set");
    } catch (AppianObjectActionException e) {
      assertEquals(ErrorCode.TRANSLATION_SET_NOT_FOUND_INSUFFICIENT_PRIVILEGES, e.getErrorCode());
    }
    assertEquals(0, versionNumber(byViewer));
    // The string's design-object id is read back and wrapped as a TypedValue, and the first result
    // of the delete reports the refusal.
    TypedValue id = API.valueToTypedValue(Type.TRANSLATION_STRING_DESIGN_OBJECT.valueOf(objectType.readValueBasedDto(uuid).getId().intValue()));
    assertEquals(DeleteResult.Status.INSUFFICIENT_PRIVILEGES, objectType.delete(id).get(0).getStatus());
    assertEquals(1, versionNumber(uuid));
  }
}
