/*
 * Exercises importing translation strings from spreadsheets, reporting and dismissing async
 * imports, and resolving literal translation-string references, using beans taken from
 * TestContext. Each test first makes a new user current and creates its own set before it acts.
 * Spreadsheets are built in memory with Apache POI by fill and written to temporary files by
 * write. They are then handed to the import service, whose result Dictionary is read by key:
 * "success", "errorMessage", "stringCount" and "data". Stored strings are changed directly through
 * the string service, and async import records are inserted through the DAO and read back through
 * the expression functions.
 */
package com.torneno.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.localization.LiteralTranslationStringReference;
import com.torneno.core.type.CoreTypeLong;
import com.torneno.expr.lor.TranslationStringReferenceResolver;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.User;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.translation.enums.TranslationAsyncImportStatus;
import com.torneno.translation.functions.GetLatestTranslationAsyncImportInfo;
import com.torneno.translation.functions.IsTranslationAsyncImportInProgressStatus;
import com.torneno.translation.object.TranslationStringObjectType;
import com.torneno.translation.persistence.TranslatedText;
import com.torneno.translation.persistence.TranslationAsyncImport;
import com.torneno.translation.persistence.TranslationAsyncImportDao;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationString;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.translation.reactions.DismissAsyncTranslationImportReaction;
import com.torneno.translation.upload.TranslationStringImportService;
import com.torneno.type.refs.UserRef;

import io.prometheus.client.CollectorRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ImportAndReferenceTest {
  /**
   * Passed to every preview call as its fourth argument; its single entry matches the
   * "Description" column of the first sheet.
   */
  private static final List<String> NOT_LOCALES = Collections.singletonList("Description");

  // Preview of an .xlsx and an .xls file, the header errors, then the import creates and updates strings.
  @Test
  public void importPreviewsSpreadsheetsAndStoresStrings() throws Exception {
    TestContext.actAsNewUser("t5a-import", true);
    TranslationSet set = TestContext.newSet(Locale.US, Locale.FRANCE);
    // The uuid of this saved string goes in the sheet's uuid column, so its row refers to a string
    // the set already holds.
    TranslationString existing = newString(set, "Hello", "Bonjour");
    TranslationStringImportService importService = TestContext.bean(TranslationStringImportService.class);

    // Seven data rows follow the header, and one of them is wholly blank, so the six strings
    // counted below match the remaining rows; only the first data row names a uuid.
    String[][] rows = {{"uuid", "en-US", "fr-FR", "Description"}, {existing.getUuid(), "Hi", "Salut", "d"},
        {"", "One", "Un", ""}, {"", "Two", "", ""}, {"", "", "", ""}, {"", "Three", "", ""}, {"", "Four", "", ""}, {"", "Five", "", ""}};
    Dictionary xlsx = importService.getTranslationStringAsDictionary(sheet(new XSSFWorkbook(), ".xlsx", rows), Locale.US, set.getUuid(), NOT_LOCALES, true);
    assertTrue(xlsx.getValue("success").booleanValue());
    assertTrue(xlsx.getValue("isValidFileType").booleanValue());
    assertEquals(6, ((Number) xlsx.getValue("stringCount").getValue()).intValue());
    Variant[] data = (Variant[]) xlsx.getValue("data").getValue();
    // Fewer preview entries than counted strings are expected here: five, the first being the uuid
    // row and the fifth the "Five" row.
    assertEquals(5, data.length);
    Dictionary first = (Dictionary) data[0].getValue().getValue();
    assertEquals(existing.getUuid(), first.getValue("UUID").getValue());
    assertEquals("Five", ((Dictionary) data[4].getValue().getValue()).getValue("en-US").getValue());

    // Both columns are headed en-US, so the second is renamed "Duplicate Header #1" and "Sept"
    // lands there instead of clashing with "Seven"; this case goes through the .xls path with
    // HSSFWorkbook.
    Dictionary xls = importService.getTranslationStringAsDictionary(sheet(new HSSFWorkbook(), ".xls", new String[][] {
        {"en-US", "en-US"}, {"Seven", "Sept"}}), Locale.US, set.getUuid(), NOT_LOCALES, true);
    assertEquals(1, ((Number) xls.getValue("stringCount").getValue()).intValue());
    Dictionary row = (Dictionary) ((Variant[]) xls.getValue("data").getValue())[0].getValue().getValue();
    assertEquals("Sept", row.getValue("Duplicate Header #1").getValue());

    // A header row holding only a space and an empty cell counts as no header, so the preview
    // fails with the missing-headers message formatted for en-US.
    Dictionary noHeader = importService.getTranslationStringAsDictionary(sheet(new XSSFWorkbook(), ".xlsx", new String[][] {
        {" ", ""}, {"x", "y"}}), Locale.US, set.getUuid(), NOT_LOCALES, true);
    assertFalse(noHeader.getValue("success").booleanValue());
    assertEquals(ErrorCode.TRANSLATION_STRING_IMPORT_MISSING_HEADERS.getMessage(new LocaleFormatter(Locale.US)),
        noHeader.getValue("errorMessage").getValue());
    // A sheet with no rows at all yields the same message as the blank header row.
    Dictionary emptySheet = importService.getTranslationStringAsDictionary(sheet(new XSSFWorkbook(), ".xlsx", new String[0][]),
        Locale.US, set.getUuid(), NOT_LOCALES, true);
    assertEquals(noHeader.getValue("errorMessage").getValue(), emptySheet.getValue("errorMessage").getValue());
    // A header cell that was never written keeps the columns after it under their own headers.
    Dictionary gap = importService.getTranslationStringAsDictionary(sheet(new XSSFWorkbook(), ".xlsx", new String[][] {
        {"en-US", null, "fr-FR"}, {"Eight", "x", "Huit"}}), Locale.US, set.getUuid(), NOT_LOCALES, true);
    assertEquals("Huit", ((Dictionary) ((Variant[]) gap.getValue("data").getValue())[0].getValue().getValue()).getValue("fr-FR").getValue());

    TranslationStringService stringService = TestContext.bean(TranslationStringService.class);
    // Reload the stored string and change its en-US text in memory; the change only reaches
    // storage through the import call below.
    TranslationString update = stringService.getByUuid(existing.getUuid());
    textIn(update, Locale.US).setTranslatedText("Hi");
    // A new string built by hand, with its own uuid, version uuid, set and two texts, in the shape
    // the import call takes for strings to create.
    TranslationString created = new TranslationString();
    created.setUuid(UUID.randomUUID().toString());
    created.setVersionUuid(UUID.randomUUID().toString());
    created.setTranslationSet(set);
    created.setTranslatedTexts(new HashSet<>(Arrays.asList(text(Locale.US, "One"), text(Locale.FRANCE, "Un"))));
    // The first list is passed empty, the third holds the string to create and the fourth the
    // string to update, as the assertions that follow bear out.
    stringService.createOrUpdateTranslationStringsForImport(set, Collections.emptyList(),
        Collections.singletonList(created), Collections.singletonList(update));
    // Afterwards the set holds exactly the old and the new string, and the old one carries its
    // changed en-US text.
    assertEquals(new HashSet<>(Arrays.asList(existing.getUuid(), created.getUuid())),
        new HashSet<>(stringService.getTranslationStringUuidsBySetUuid(set.getUuid())));
    assertEquals("Hi", textIn(stringService.getByUuid(existing.getUuid()), Locale.US).getTranslatedText());
    assertEquals("Un", textIn(stringService.getByUuid(created.getUuid()), Locale.FRANCE).getTranslatedText());
  }

  // An update is imported for a string whose newest version was deleted; its history starts afresh.
  @Test
  public void importUpdatesStringWhoseNewestVersionWasDeleted() throws Exception {
    TestContext.actAsNewUser("t5a-import", true);
    TranslationSet set = TestContext.newSet(Locale.US, Locale.FRANCE);
    TranslationString existing = newString(set, "Hello", "Bonjour");
    TranslationStringObjectType objectType = TestContext.bean(TranslationStringObjectType.class);
    // Saving the read-back DTO again gives the string a second version, so the delete below
    // removes the newer of two versions rather than the only one.
    TestContext.saveString(objectType.readValueBasedDto(existing.getUuid()));
    // The newest version is numbered -1.
    objectType.delete(new TypedValue(CoreTypeLong.TRANSLATION_STRING_DESIGN_OBJECT, existing.getId()), "-1");

    TranslationStringService stringService = TestContext.bean(TranslationStringService.class);
    TranslationString update = stringService.getByUuid(existing.getUuid());
    textIn(update, Locale.US).setTranslatedText("Hi");
    // An update-only import, with nothing to create; it must succeed even though the string's
    // newest version is gone.
    stringService.createOrUpdateTranslationStringsForImport(set, Collections.emptyList(), Collections.emptyList(),
        Collections.singletonList(update));
    assertEquals("Hi", textIn(stringService.getByUuid(existing.getUuid()), Locale.US).getTranslatedText());
    // After the first save, the re-save and the deletion of the newest version, the import leaves
    // the current version number at 2.
    assertEquals(2, stringService.getCurrentVersionNumber(existing.getUuid()));
  }

  // A uuid from outside the set and a date-formatted cell each reject the whole file.
  @Test
  public void importRejectsForeignUuidAndDateCell() throws Exception {
    TestContext.actAsNewUser("t5a-import", true);
    TranslationSet set = TestContext.newSet(Locale.US);
    TranslationStringImportService importService = TestContext.bean(TranslationStringImportService.class);
    // The uuid is random, so no string of the set has it; the header is spelled "UUID" here,
    // unlike the lower-case header of the first test.
    Dictionary foreign = importService.getTranslationStringAsDictionary(sheet(new XSSFWorkbook(), ".xlsx", new String[][] {
        {"UUID", "en-US"}, {UUID.randomUUID().toString(), "Hi"}}), Locale.US, set.getUuid(), NOT_LOCALES, true);
    assertEquals(ErrorCode.TRANSLATION_STRING_IMPORT_MISMATCH_UUID.getMessage(new LocaleFormatter(Locale.US)),
        foreign.getValue("errorMessage").getValue());

    // fill first writes the cell as text; it is then overwritten with a Date value and a date data
    // format, so POI stores it as a numeric date cell.
    Workbook workbook = fill(new HSSFWorkbook(), new String[][] {{"en-US"}, {"Hi"}});
    CellStyle dateStyle = workbook.createCellStyle();
    dateStyle.setDataFormat((short) 14);
    workbook.getSheetAt(0).getRow(1).getCell(0).setCellValue(new Date());
    workbook.getSheetAt(0).getRow(1).getCell(0).setCellStyle(dateStyle);
    // The file is written only after the style change, so it carries the date cell; the expected
    // message is looked up by key in the translation resource bundle for en-US.
    File dated = write(workbook, ".xls");
    Dictionary date = importService.getTranslationStringAsDictionary(dated, Locale.US, set.getUuid(), NOT_LOCALES, true);
    assertFalse(date.getValue("success").booleanValue());
    assertEquals(ResourceBundle.getBundle("text.java.com.torneno.core.translation.resources", Locale.US)
        .getString("translation.import.modal.dynamicString.validation"), date.getValue("errorMessage").getValue());
  }

  // An import record stored through the DAO is reported by both functions and dismissed by the reaction.
  @Test
  public void asyncImportStatusIsReportedAndDismissed() throws Exception {
    TestContext.actAsNewUser("t5a-async", true);
    TranslationSet set = TestContext.newSet(Locale.US);
    // The record is stored with only a set id and a file name and no status, and the function
    // reports it as IN_PROGRESS.
    TranslationAsyncImport record = new TranslationAsyncImport();
    record.setTranslationSetId(set.getId());
    record.setImportFileName("strings.xlsx");
    Long id = TestContext.bean(TranslationAsyncImportDao.class).create(record);
    // Both functions take the set's database id as an integer Value, not its uuid.
    Value setId = Type.INTEGER.valueOf(set.getId().intValue());

    Dictionary info = (Dictionary) TestContext.call(GetLatestTranslationAsyncImportInfo.FN_ID, setId).getValue();
    assertEquals(TranslationAsyncImportStatus.IN_PROGRESS.name(), info.getValue("status").getValue());
    assertEquals(id.intValue(), ((Number) info.getValue("translationAsyncImportId").getValue()).intValue());
    assertEquals("strings.xlsx", info.getValue("fileName").getValue());
    assertTrue(info.getValue("showBannerInfo").booleanValue());
    assertTrue(TestContext.call(IsTranslationAsyncImportInProgressStatus.FN_ID, setId).booleanValue());

    // The reaction takes the import record's id, not the set's; afterwards the function still
    // answers for the set, but showBannerInfo turns false.
    TestContext.bean(DismissAsyncTranslationImportReaction.class).activate(new Value[] {Type.INTEGER.valueOf(id.intValue())});
    info = (Dictionary) TestContext.call(GetLatestTranslationAsyncImportInfo.FN_ID, setId).getValue();
    assertFalse(info.getValue("showBannerInfo").booleanValue());
  }

  // A finished import's banner shows only to its creator; a stale in-progress import is closed as errored.
  @Test
  public void asyncImportBannerAndTimeoutRules() throws Exception {
    // The returned creator is reused below as the stale record's author, after the current user
    // has changed.
    UserRef creator = TestContext.actAsNewUser("t5a-async", true);
    TranslationSet set = TestContext.newSet(Locale.US);
    Value setId = Type.INTEGER.valueOf(set.getId().intValue());
    TranslationAsyncImport finished = new TranslationAsyncImport();
    finished.setTranslationSetId(set.getId());
    finished.setTranslationAsyncImportStatus(TranslationAsyncImportStatus.FINISHED);
    TestContext.bean(TranslationAsyncImportDao.class).create(finished);
    assertTrue(((Dictionary) TestContext.call(GetLatestTranslationAsyncImportInfo.FN_ID, setId).getValue()).getValue("showBannerInfo").booleanValue());
    // A different current user does not see the banner of a finished import they did not create.
    TestContext.actAsNewUser("t5a-other", true);
    assertFalse(((Dictionary) TestContext.call(GetLatestTranslationAsyncImportInfo.FN_ID, setId).getValue()).getValue("showBannerInfo").booleanValue());

    TranslationAsyncImport stale = new TranslationAsyncImport();
    stale.setTranslationSetId(set.getId());
    // An audit record created an hour ago (3,600,000 ms) by the first user makes this record
    // stale; being the set's latest record, it is the one both functions then describe.
    stale.setAuditInfo(new AuditInfo());
    stale.getAuditInfo().setCreatedBy(new User(creator));
    stale.getAuditInfo().setCreatedTs(new Timestamp(System.currentTimeMillis() - 3_600_000L));
    TestContext.bean(TranslationAsyncImportDao.class).create(stale);
    assertFalse(TestContext.call(IsTranslationAsyncImportInProgressStatus.FN_ID, setId).booleanValue());
    assertEquals(TranslationAsyncImportStatus.ERRORED.name(),
        ((Dictionary) TestContext.call(GetLatestTranslationAsyncImportInfo.FN_ID, setId).getValue()).getValue("status").getValue());
  }

  // The resolver binds a string uuid to the data supplier, observes the creation time, and the reference reads the user's locale.
  @Test
  public void resolverBuildsReferenceReadingUserLocale() throws Exception {
    TestContext.actAsNewUser("t5a-lor", true);
    TranslationString string = newString(TestContext.newSet(Locale.US, Locale.FRANCE), "Goodbye", "Au revoir");
    // Count sample of the creation-time histogram in the default Prometheus registry, which is
    // global, so the test compares against the value read before resolving rather than against
    // zero.
    String histogram = "appian_translationset_literal_translation_string_creation_time_experimental_count";
    double before = CollectorRegistry.defaultRegistry.getSampleValue(histogram);

    LiteralTranslationStringReference reference = TestContext.bean(TranslationStringReferenceResolver.class).resolve(string.getUuid());
    assertEquals(before + 1, CollectorRegistry.defaultRegistry.getSampleValue(histogram), 0.0);
    assertEquals(string.getUuid(), reference.getUuid());
    // The stored form wraps the uuid as translation!{uuid} inside single quotes.
    assertEquals("'translation!{" + string.getUuid() + "}'", reference.asStoredForm());
    String user = TestContext.bean(SecurityContextProvider.class).get().getName();
    // The text is chosen by the script context's locale under the current user's name: fr-FR gives
    // the French text and en-US the English one.
    assertEquals("Au revoir", reference.eval(new EvalPath(), new AppianScriptContext(Locale.FRANCE, new ServiceContext(user, Locale.FRANCE))).getValue());
    assertEquals("Goodbye", reference.eval(new EvalPath(), new AppianScriptContext(Locale.US, new ServiceContext(user, Locale.US))).getValue());
    // A uuid that matches no string still resolves to a reference, but its stored form is null.
    assertNull(TestContext.bean(TranslationStringReferenceResolver.class).resolve(UUID.randomUUID().toString()).asStoredForm());
  }

  /** Saves a string with an en-US and a fr-FR text through the object type, as the host does. */
  private static TranslationString newString(TranslationSet set, String english, String french) throws Exception {
    return TestContext.saveString(
        TestContext.stringDto(set, List.of(TestContext.text(Locale.US, english), TestContext.text(Locale.FRANCE, french))));
  }

  /**
   * Builds an unsaved text for the hand-made string of the first test; the locale entity comes
   * from TestContext.locale.
   */
  private static TranslatedText text(Locale locale, String value) {
    TranslatedText text = new TranslatedText();
    text.setTranslationLocale(TestContext.locale(locale));
    text.setTranslatedText(value);
    return text;
  }

  /**
   * Matches a text by language tag, for example Locale.FRANCE as "fr-FR"; get() throws
   * NoSuchElementException when the string has no text in that locale.
   */
  private static TranslatedText textIn(TranslationString string, Locale locale) {
    return string.getTranslatedTexts().stream()
        .filter(t -> t.getTranslationLocale().getLocaleLanguageTag().equals(locale.toLanguageTag())).findFirst().get();
  }

  private static File sheet(Workbook workbook, String suffix, String[][] rows) throws Exception {
    // Writes the filled workbook to a temporary file whose suffix matches the workbook format,
    // .xlsx for XSSF and .xls for HSSF.
    return write(fill(workbook, rows), suffix);
  }

  /**
   * Creates one sheet named "strings" and writes rows[r][c] to row r, column c. A null entry
   * creates no cell, which is how the gap case leaves a header cell unwritten. A zero-length array
   * leaves the sheet empty.
   */
  private static Workbook fill(Workbook workbook, String[][] rows) {
    Sheet sheet = workbook.createSheet("strings");
    for (int r = 0; r < rows.length; r++) {
      Row row = sheet.createRow(r);
      for (int c = 0; c < rows[r].length; c++) {
        if (rows[r][c] != null) {
          row.createCell(c).setCellValue(rows[r][c]);
        }
      }
    }
    return workbook;
  }

  private static File write(Workbook workbook, String suffix) throws Exception {
    // The temporary file is removed when the JVM exits.
    File file = File.createTempFile("t5a-import", suffix);
    file.deleteOnExit();
    // The try block closes both the stream and the workbook, so a workbook must be fully set up
    // before it is written.
    try (FileOutputStream out = new FileOutputStream(file); Workbook wb = workbook) {
      wb.write(out);
    }
    return file;
  }
}
