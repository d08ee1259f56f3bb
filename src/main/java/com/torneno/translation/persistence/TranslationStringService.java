/*
 * Declares the persistence contract for translation strings and the translated texts inside them.
 * It combines generic entity, read and conflict-detection services with string lookups by uuid,
 * set and text. It also covers history and versions, imports, moves between sets, duplicate
 * detection, variable lookups and system-wide statistics. Methods that declare
 * InsufficientPrivilegesException leave room for a permission failure, and ObjectNotFoundException
 * signals a missing string or set.
 */
package com.torneno.translation.persistence;

import com.torneno.common.service.ConflictDetectionService;
import com.torneno.common.service.EntityReadService;
import com.torneno.common.service.EntityService;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.expr.lor.supplier.TranslationStringVariableData;
import com.torneno.monitoring.TranslationSetStats;
import com.torneno.object.AppianObjectEntityService;
import com.torneno.rdbms.PropertiesSubsetData;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

public interface TranslationStringService extends AppianObjectEntityService, EntityService<TranslationString, Long>, EntityReadService<TranslationString, Long>, ConflictDetectionService<TranslationString> {

  /**
   * Declares both permission and not-found failures; getByUuidWithoutPermissionCheck below
   * declares only the latter.
   */
  TranslationString getByUuid(String uuid) throws InsufficientPrivilegesException, ObjectNotFoundException;

  /**
   * This method and the next take the same set uuid; one returns full strings and the other only
   * their ids.
   */
  List<TranslationString> getByTranslationSetUuid(String translationSetUuid) throws ObjectNotFoundException, InsufficientPrivilegesException;

  List<Long> getIdsByTranslationSetUuid(String translationSetUuid) throws ObjectNotFoundException, InsufficientPrivilegesException;

  /**
   * The query object carries filters, chosen properties and paging, and the result is a
   * PropertiesSubsetData rather than full entities.
   */
  PropertiesSubsetData getByTranslationSetUuidQuery(TranslationStringQuery query) throws ObjectNotFoundException, InsufficientPrivilegesException;

  /**
   * Returns the id of the history record created for the given string.
   */
  Long createTranslationStringHistory(TranslationString translationString);

  void deleteByTranslationSetId(Long translationSetId);

  /**
   * Looks up a string from the id of one of its translated texts rather than from the string's own
   * id.
   */
  TranslationString getTranslationStringByText(Long textId);

  /**
   * Checks translated text for one locale; the first id names the set, not a text.
   */
  boolean isAllTranslationTextAvailableForPrimaryLocale(Long setId, Long localeId);

  /**
   * Given a set of TranslationString ids, gets the corresponding TranslationString UUIDs.
   *
   * @param ids - the set of TranslationString Ids.
   * @return the Map<TranslationString Id, TranslationString UUID>
   */
  @Override
  Map<Long, String> getUuidsFromIds(Long... ids);

  /**
   * The next five methods work on individual translated texts by their own ids rather than through
   * a string.
   */
  TranslatedText getTranslatedTextById(Long textId);

  Long createTranslatedText(TranslatedText translatedText);

  void updateTranslatedText(final TranslatedText translatedText);

  void deleteTranslatedText(Long translatedTextId);

  void deleteAllTranslatedText();

  /**
   * Both searches take a maxResults cap; the second also restricts matches to the given
   * translation sets.
   */
  List<TranslatedText> searchTranslatedTextByInputAndLocales(String searchTerm, List<TranslationLocale> locales, int maxResults);

  List<TranslatedText> searchTranslatedTextByInputAndLocalesAndSets(String searchTerm, List<TranslationLocale> locales, List<TranslationSet> translationSets, int maxResults);

  Long createOrUpdate(TranslationString translationString) throws InsufficientPrivilegesException, ObjectNotFoundException;

  /**
   * Pairs a uuid with a version number to reach a specific revision of a string.
   */
  TranslationString getTranslationStringByUuidAndVersion(String uuid, Integer version) throws InsufficientPrivilegesException, ObjectNotFoundException;

  List<Long> createAll(List<TranslationString> translationStrings, TranslationSet translationSet) throws InsufficientPrivilegesException, ObjectNotFoundException;

  /**
   * Declares no InsufficientPrivilegesException, unlike getByUuid.
   */
  TranslationString getByUuidWithoutPermissionCheck(String uuid) throws ObjectNotFoundException;

  List<TranslationStringHistory> getTranslationStringHistoryFromTranslationStringByUuid(String uuid) throws InsufficientPrivilegesException, ObjectNotFoundException;

  /**
   * Keys are history record ids and values are version numbers for the string with this uuid.
   */
  Map<Long, Integer> getVersionIdToVersionNumMapping(String uuid);

  void deleteTranslationStringHistoryByStringId(Long stringId, List<Integer> historyVersion) throws InsufficientPrivilegesException, ObjectNotFoundException;

  int getCurrentVersionNumber(String uuid);

  /**
   * Counts are returned as boxed Long values, one per set and locale here and one per set id
   * below.
   */
  Long getTranslatedTextCount(TranslationSet translationSet, TranslationLocale locale);

  Long getTranslationStringsCount(Long translationSetId);

  /**
   * Returns the aggregate metrics object whose setter-backed fields may be filled separately.
   */
  TranslationSetStats getTranslationSetStats();

  /**
   * Takes the set, its locales, the strings to write and a separate list of duplicate string
   * objects, and returns a list of ids.
   */
  List<Long> createOrUpdateTranslationStringsForImport(TranslationSet translationSet, List<TranslationLocale> locales, List<TranslationString> strings,
          List<TranslationString> duplicateStringObjects) throws InsufficientPrivilegesException, ObjectNotFoundException;
  List<String> getTranslationStringUuidsBySetUuid(String uuid);
  
  Map<String,List<String>> getTranslationVariablesByStringUuids(List<String> stringUuids,Long localeId);

  List<TranslationString> getTranslationStringsByUuids(Set<String> uuids);

  /**
   * Each text maps to a list of string pairs found within the given set.
   */
  Map<String, List<Pair<String, String>>> getTranslationStringsByMatchingTexts(List<String> texts, TranslationSet translationSet);

  Boolean areVariablesMismatchingInSelectedLocale(Long setId,Long localeId);
  
  TranslationStringVariableHistory getTranslationVariableHistory(Long translationVariableId);

  List<String> getUuidsOfDuplicateTranslationStrings(TranslationSet translationSet);

  /**
   * Results are keyed by variable uuid; the next two methods return every string uuid and every
   * variable uuid as sets.
   */
  Map<String, TranslationStringVariableData> getTranslationVariableDataByVarUuids(Set<String> translationVariableUuids);

  Set<String> getAllTranslationStringUuids();

  Set<String> getAllTranslationVariableUuids();

  /**
   * Moves the provided list of TranslationString IDs to the destination Translation Set UUID.
   *
   * @param translationStringIds      List of TranslationString IDs that are to be moved
   * @param sourceTranslationSetUuid  The source Translation Set UUID that the provided set of Translation Strings are being moved from
   * @param targetTranslationSetUuid  The destination Translation Set UUID that the provided set of Translation Strings are being moved to
   *
   * @return true that means the operation has been successful
   */
  boolean moveTranslationStringsToDestinationSet(List<Long> translationStringIds,
                                                 String sourceTranslationSetUuid,
                                                 String targetTranslationSetUuid) throws InsufficientPrivilegesException, ObjectNotFoundException;

  /**
   * Both methods take the same text, set id and searchUuid, one returning matching rows and the
   * other only their count.
   */
  PropertiesSubsetData getDuplicateTranslationStringsByTextAndSetId(String translatedText, Long translationSetId, String searchUuid);
  int getDuplicateTranslationStringsCountByTextAndSetId(String translatedText, Long translationSetId, String searchUuid);
}
