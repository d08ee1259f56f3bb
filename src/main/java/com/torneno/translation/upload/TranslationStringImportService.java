/*
 * Reads the first sheet of an uploaded workbook of translation strings, checks it row by row, and
 * returns a Dictionary keyed by ImportPreviewReturnKeywords: success flag, error message, row
 * data, file-type flag and string count. Row 0 supplies the column headers, and each later row
 * becomes a FluentDictionary that maps each header to its cell text. Each cell is checked for date
 * formatting, for a UUID that must already be in the set, for dynamic-string delimiters and for
 * length limits, and the set's string cap is checked after each row. The first failed check ends
 * the whole import with an error dictionary whose success is false.
 */
package com.torneno.translation.upload;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.Constants;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.features.FeatureToggleClient;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.util.BundleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.mutable.MutableInt;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class TranslationStringImportService {

	public static final String[] allowedFileTypes = { "xls", "xlsx" };
	/**
	 * Cap on the strings already in the set plus the new rows, meaning rows without a UUID.
	 */
	private static final int TRANSLATION_STRING_TOTAL_COUNT_IN_SET = 5000;
	/**
	 * Limits are compared with the trimmed length of the cell text.
	 */
	private static final int MAX_TRANSLATION_STRING_LENGTH = 1000;
	private static final int MAX_TRANSLATION_STRING_DESCRIPTION_NOTES_LENGTH = 1000;
    private static final int PREVIEW_NUMBER_OF_ROWS = 5;
    private static final String BUNDLE_NAME = "text.java.com.torneno.core.translation.resources";
    /**
     * Matched exactly, so case counts, in validColumnsOtherThanUuid; the row loop matches UUID
     * headers ignoring case.
     */
    private static final String UUID = "UUID";

    private TranslationStringService translationStringService;
	private FeatureToggleClient featureToggleClient;

    public TranslationStringImportService(TranslationStringService translationStringService, FeatureToggleClient featureToggleClient) {
		this.translationStringService = translationStringService;
		this.featureToggleClient = featureToggleClient;
	}

	/**
	 * Opens the workbook, builds the header list from row 0, and rejects a sheet whose headers are
	 * all blank before the rows are read; preview limits how many rows come back.
	 */
	@SuppressWarnings({ "resource" })
	public Dictionary getTranslationStringAsDictionary(File pluginFile, Locale locale, String translationSetUuid,
        List<String> localeExcludedHeaders, boolean preview) throws Exception {
		LocaleFormatter localeFormatter = new LocaleFormatter(locale);
		final Workbook wb = WorkbookFactory.create(pluginFile);
		Sheet sheet = wb.getSheetAt(0);
		List<String> columnHeader = new ArrayList<>();
		Row headerRow = sheet.getRow(0);

		// A missing first row has no header cells and gets the missing-headers error below.
		Iterator<Cell> cellIterator = headerRow == null ? Collections.emptyIterator() : headerRow.cellIterator();
		while (cellIterator.hasNext()) {
			Cell headerCell = cellIterator.next();
			// The iterator skips undefined cells; each gets a blank header so that header indices
			// stay column indices.
			while (columnHeader.size() < headerCell.getColumnIndex()) {
				columnHeader.add("");
			}
			// A numeric header cell makes POI's getStringCellValue throw, which fails the whole
			// call.
			columnHeader.add(headerCell.getStringCellValue().trim());
		}
		// Example: headers "" and "  " count as no header and give the missing-headers error.
		boolean hasHeader = columnHeader.stream().anyMatch(header -> !header.trim().isEmpty());
		if (!hasHeader) {
			wb.close();
			return getErrorReturnValues(ErrorCode.TRANSLATION_STRING_IMPORT_MISSING_HEADERS.getMessage(localeFormatter));
		}
        Dictionary result = prepareTranslationStringsFromExcel(sheet, columnHeader, translationSetUuid, localeExcludedHeaders, locale, preview);
		// The workbook is closed on both returns; an exception while reading cells leaves it open.
		wb.close();
		return result;
	}

	/**
	 * Same as the five-argument overload with preview set to false.
	 */
	@SuppressWarnings({ "resource" })
	public Dictionary getTranslationStringAsDictionary(File pluginFile, Locale locale, String translationSetUuid,
        List<String> localeExcludedHeaders) throws Exception {
		return getTranslationStringAsDictionary(pluginFile, locale, translationSetUuid, localeExcludedHeaders, false);
	}

	/*
	 * Logic to validate UUID, string etc. also determine empty file.
	 */
	private Dictionary prepareTranslationStringsFromExcel(Sheet sheet, List<String> columnHeader,
        String translationSetUuid, List<String> localeExcludedHeaders, Locale locale, boolean preview) {
		List<Variant> translationStringsVariant = new ArrayList<>();
		// getLastRowNum is zero-based, so the loop runs up to and including it, starting at 1 to
		// skip the header row.
		int rowCount = sheet.getLastRowNum();
		int columnCount = columnHeader.size();
		// Existing UUIDs of the set serve both for UUID validation and as the starting count for
		// the cap.
		List<String> translationStringUuids = translationStringService.getTranslationStringUuidsBySetUuid(translationSetUuid);
		int translationStringsTotalCountInSet = translationStringUuids.size();
		int newStringsCount = 0;
		int totalStringCount = 0;
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);

		for (int rowIndex = 1; rowIndex <= rowCount; rowIndex++) {
			FluentDictionary fluentDictionary = new FluentDictionary();
			Row dataRow = sheet.getRow(rowIndex);
			// A row that was never written yields an empty dictionary, which is skipped below but
			// still goes through the cap check.
			if (dataRow != null) {
                // Numbers the generated keys for blank or repeated headers; it is reset for each
                // row so the same columns get the same keys in every row.
                MutableInt duplicateHeaderCount = new MutableInt(0);
				// Only the first UUID column of a row is checked against the set; later UUID
				// columns skip that check.
				boolean checkUUIDFirstOccurrence = false;
				for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
					// fetch all columns in a row
					Cell cell = dataRow.getCell(columnIndex);
					// A date-formatted numeric cell rejects the whole import with the
					// dynamic-string message.
					if (cell != null && CellType.NUMERIC.equals(cell.getCellType()) && DateUtil.isCellDateFormatted(cell)) {
						return getErrorReturnValues(BundleUtils.getText(bundle, "translation.import.modal.dynamicString.validation"));
					}
					String rowValue = getCellValue(cell);
					String columnHeaderValue = columnHeader.get(columnIndex);
					// A non-empty UUID must already belong to the set, so "abc" that is not in the
					// list fails the import; an empty UUID marks a new string.
					if (!checkUUIDFirstOccurrence && "UUID".equalsIgnoreCase(columnHeaderValue) && rowValue.length() > 0
							&& !checkValidTranslationStringUuid(translationStringUuids, rowValue)) {
						ProductMetricsAggregatedDataCollector.recordData("TranslationSet.ImportStrings.Failure.InvalidUUID");
                        return getErrorReturnValues(ErrorCode.TRANSLATION_STRING_IMPORT_MISMATCH_UUID,
                            locale);
					}

					if (!checkUUIDFirstOccurrence && "UUID".equalsIgnoreCase(columnHeaderValue)) {
						checkUUIDFirstOccurrence = true;
					}

            // Each cell is checked by its column's rules; a result whose success is false is
            // returned unchanged as the import's error.
            Dictionary validatedDictionary = validColumnsOtherThanUuid(rowValue, localeExcludedHeaders,
                columnHeaderValue, bundle, locale);
					if (Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE).toString()
							.equals(validatedDictionary.getValue(ImportPreviewReturnKeywords.SUCCESS.getValue()).toString())) {
						return validatedDictionary;
					}
					// Any casing of the uuid header becomes "UUID", so the lookup by that key
					// below finds the value.
					columnHeaderValue = "UUID".equalsIgnoreCase(columnHeaderValue) ? "UUID" : columnHeaderValue;
            // Example: headers "en", "" and "en" give the keys en, then the duplicate label plus
            // 1, then the duplicate label plus 2.
            fluentDictionary.put(constructKey(columnHeaderValue, fluentDictionary, duplicateHeaderCount, bundle),
                Type.STRING.valueOf(rowValue));
				}
			}

			// add translationString to map if Processed Row Data is not empty
			Iterator<String> keys = fluentDictionary.keySet().iterator();
			// A row is kept once any of its values is non-empty; the break makes sure each row is
			// added and counted only once.
			while (keys.hasNext()) {
				String keyStr = keys.next();
				if (fluentDictionary.get(keyStr).getValue() != null
						&& fluentDictionary.get(keyStr).getValue().toString().length() > 0) {
                    // In preview the list stops growing at five and its last slot is overwritten,
                    // so seven rows leave rows 1 to 4 and row 7, while totalStringCount still
                    // counts all seven.
                    if (preview && translationStringsVariant.size() >= PREVIEW_NUMBER_OF_ROWS) {
                        translationStringsVariant.set(translationStringsVariant.size() - 1,
                            new Variant(fluentDictionary.toValue()));
                    } else {
                    	translationStringsVariant.add(new Variant(fluentDictionary.toValue()));
                    }
					totalStringCount++;
					// Rows with a blank or missing UUID value are new strings and count toward the
					// cap; rows with a UUID update existing strings.
					newStringsCount = (fluentDictionary.get("UUID") != null
							&& fluentDictionary.get("UUID").toString().trim().length() > 0) ? newStringsCount : newStringsCount + 1;
					break;
				}
			}
			// Example: a set holding 4998 strings fails on the third new row, because 4998 + 3 =
			// 5001 exceeds 5000.
			if (translationStringsTotalCountInSet + newStringsCount > TRANSLATION_STRING_TOTAL_COUNT_IN_SET) {
				ProductMetricsAggregatedDataCollector.recordData("TranslationSet.ImportStrings.Failure.Exceeds5000Strings");
            		return getErrorReturnValues(ErrorCode.TRANSLATION_STRING_IMPORT_STRING_LIMIT, locale);
			}
		}

		// Check if any Translation String available, if not then return an error
		if (translationStringsVariant.size() == 0) {
			ProductMetricsAggregatedDataCollector.recordData("TranslationSet.ImportStrings.Failure.EmptyFile");
            return getErrorReturnValues(ErrorCode.TRANSLATION_STRING_IMPORT_FILE_EMPTY,
                locale);
		}
		// Upload Successful
        Value[] returnValues = new Value[] { Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE), Type.STRING.valueOf(""),
            Type.LIST_OF_VARIANT.valueOf(translationStringsVariant.toArray(new Variant[translationStringsVariant.size()])),
            Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE), Type.INTEGER.valueOf(totalStringCount) };
        return new Dictionary(ImportPreviewReturnKeywords.getValueArray(), returnValues);
	}

    /**
     * A blank header, or one already used as a key in this row, is replaced by the localized
     * duplicate label followed by the row's next counter value.
     */
    private String constructKey(String columnHeaderValue, FluentDictionary fluentDictionary, MutableInt duplicateHeaderCount,
            ResourceBundle bundle) {
        if (columnHeaderValue == null || columnHeaderValue.trim().length() == 0 || fluentDictionary.getEntries().containsKey(columnHeaderValue)) {
            duplicateHeaderCount.increment();
            columnHeaderValue = BundleUtils.getText(bundle, "translation.import.modal.preview.duplicateHeader") + duplicateHeaderCount;
        }
        return columnHeaderValue;
    }

    /**
     * Columns listed in localeExcludedHeaders get only the description/notes length check, the
     * exact header "UUID" gets no check, and every other column gets the delimiter check and the
     * string length check.
     */
    private Dictionary validColumnsOtherThanUuid(String rowValue, List<String> localeExcludedHeaders, String columnHeaderValue, ResourceBundle bundle, Locale locale) {
		if (!localeExcludedHeaders.contains(columnHeaderValue) && !columnHeaderValue.equals(UUID)) {
			// A brace or backslash is rejected unless the dynamic-string feature is enabled, so
			// "Hi {name}" fails while the toggle is off.
			if (checkDynamicStringDelimiters(rowValue) && !featureToggleClient.isFeatureEnabled("ae.localization.translation-dynamic-string")) {
				return getErrorReturnValues(BundleUtils.getText(bundle, "translation.import.modal.dynamicString.validation"));
			}

			// Disallow strings greater than 1000 characters and return an error
			if (rowValue != null && rowValue.trim().length() > MAX_TRANSLATION_STRING_LENGTH) {
				ProductMetricsAggregatedDataCollector.recordData("TranslationSet.ImportStrings.Failure.Exceeds1000Characters");
                return getErrorReturnValues(ErrorCode.TRANSLATION_STRING_IMPORT_CHARACTER_LIMIT,
                    locale);
			}
		} else if (localeExcludedHeaders.contains(columnHeaderValue)) {
			// Disallow Translation Description and Notes greater
			// than 1000 characters and return an error
			if (rowValue != null && rowValue.trim().length() > MAX_TRANSLATION_STRING_DESCRIPTION_NOTES_LENGTH) {
				return getErrorReturnValues(ErrorCode.TRANSLATION_STRING_IMPORT_DESCRIPTION_NOTES_CHARACTER_LIMIT, locale);
			}
		}
        // A success result with null data and a NULL count, used only as a pass signal for one
        // cell.
        Value[] returnValues = new Value[] { Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE), Type.STRING.valueOf(""), null,
            Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE), Type.NULL.nullValue() };
        return new Dictionary(ImportPreviewReturnKeywords.getValueArray(), returnValues);
	}

	/**
	 * Exact, case-sensitive membership test against the set's UUIDs.
	 */
	private boolean checkValidTranslationStringUuid(List<String> translationStringUuids, String translationStringUuid) {
		boolean validTranslationString = false;
		if (translationStringUuids.contains(translationStringUuid)) {
			validTranslationString = true;
		}
		return validTranslationString;
	}

	private boolean checkDynamicStringDelimiters(String rowValue) {
		if (rowValue != null) {
			// Because ^ anchors at the input start and . stops at line breaks, only the first line
			// of a value is searched for {, } or \.
			String regex = "^.*[\\{\\}\\\\].*";
			Pattern delimiterPattern = Pattern.compile(regex);
			Matcher matchPattern = delimiterPattern.matcher(rowValue);

			if (matchPattern.find()) {
				return true;
			}
		}
		return false;
	}

	private Dictionary getErrorReturnValues(ErrorCode errorCode, Locale locale) {
		return getErrorReturnValues(errorCode.getMessage(new LocaleFormatter(locale)));
	}

	/**
	 * Error result: success false, the message, null data, file-type flag true and a NULL count.
	 */
	private Dictionary getErrorReturnValues(String errorMessage) {
        return new Dictionary(ImportPreviewReturnKeywords.getValueArray(), new Value[] { Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE),
            Type.STRING.valueOf(errorMessage), null, Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE), Type.NULL.nullValue() });
	}

	/**
	 * Numeric cells give Java double text, so 42 becomes "42.0", and booleans give "true" or
	 * "false"; blank, formula and other cell types give "".
	 */
	private String getCellValue(Cell cell) {
		if (cell != null && CellType.STRING.equals(cell.getCellType())) {
			return cell.getStringCellValue() != null ? cell.getStringCellValue().trim() : cell.getStringCellValue();
		} else if (cell != null && CellType.NUMERIC.equals(cell.getCellType())) {
			return String.valueOf(cell.getNumericCellValue());
		} else if (cell != null && CellType.BOOLEAN.equals(cell.getCellType())) {
			return String.valueOf(cell.getBooleanCellValue());
		} else {
			return "";
		}
	}
	/**
	 * Keys of every dictionary this class returns; their declaration order fixes the position of
	 * each value in the value arrays.
	 */
	public enum ImportPreviewReturnKeywords {
		SUCCESS("success"),
		ERRORMESSAGE("errorMessage"),
		DATA("data"),
		ISVALIDFILETYPE("isValidFileType"),
		STRING_COUNT("stringCount");
		
		private String value;
		
		ImportPreviewReturnKeywords(String value){
			this.value = value;
		}
		
		public String getValue() {
			return this.value;
		}
		
		@Override
		public String toString() {
			return String.valueOf(this.value);
		}

		// keys of the returned dictionaries, in declaration order
		public static String[] getValueArray() {
			return Stream.of(values()).map(f -> f.toString()).toArray(String[]::new);
		}
	}
}
