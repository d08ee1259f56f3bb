package com.torneno.translation.persistence;

import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.persistence.SpringDao;
import com.torneno.monitoring.TranslationSetStats;
import com.torneno.rdbms.PropertiesSubsetData;
import com.torneno.security.acl.Role;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Translation strings. Visibility of a string follows the role map of its set. Default for every
 * method is designer or system administrator; methods below widen it where strings are read while
 * expressions are evaluated.
 */
@AuthzTargetInterface
@RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
public interface TranslationStringDao extends SpringDao<TranslationString, Long>, GenericDaoWithRoleMap<TranslationString, Long> {

  TranslationString getByUuid(String uuid);

  List<TranslationString> getWithContext(Set<Long> ids);

  List<TranslationString> getByTranslationSetId(Long translationSetId);

  /**
   * One page of the set's strings as rows: the query's property columns in order, then one text
   * column per requested locale.
   */
  PropertiesSubset getByTranslationSetIdQuery(TranslationStringDaoQuery daoQuery);

  List<Long> getIdsByTranslationSetId(Long translationSetId);

  void deleteByTranslationSetId(Long translationSetId);

  Map<Long, String> getUuidsFromIds(Long... ids);

  Map<String, Long> getIdsFromUuids(String... uuids);

  /**
   * Gives an empty string, never null, when no string has the uuid or the string has no text in
   * that locale.
   */
  String getTranslatedTextByStringAndLocale(String translationStringUuid, Locale locale);

  TranslationString getTranslationStringByText(Long translatedTextId);

  /**
   * True when the set's string count equals its count of non-null texts in the locale. A set with
   * no strings gives true.
   */
  boolean isAllTranslationTextAvailableForPrimaryLocale(Long setId, Long selectedPrimaryLocaleId);

  /**
   * Returns at most batchSize texts. Prefix matches come first, then texts that only contain the
   * input, each group sorted by text.
   */
  List<TranslatedText> searchTranslatedTextByInputAndLocales(String inputText, List<TranslationSet> translationSets,
      List<TranslationLocale> locales, int batchSize);

  void lock(Long translationStringId);

  /**
   * Loads the string under a row lock.
   */
  TranslationString getWithLock(Long id);

  /**
   * Counts how many of the ids belong to the set, taking write locks on those rows.
   */
  int getCountWithLock(List<Long> translationStringIds, Long translationSetId);

  Long getTranslatedTextCount(TranslationSet translationSet, TranslationLocale locale);

  Long getTranslationStringsCount(Long translationSetId);

  List<TranslationString> getTranslationStringsByUuids(Set<String> stringUuids);

  PropertiesSubset getColumnsByUuid(Role requiredRole, ImmutableSet<Role> ascendingRoles, Set<String> uuids,
      PagingInfo pagingInfo, List<String> propertyNames);

  TranslationSetStats getTranslationSetStats();

  Set<String> getAllTranslationStringUuids();

  List<Long> createAll(List<TranslationString> translationStrings);

  /**
   * Ids are returned in the order of the given list.
   */
  List<Long> createAllWithBatchSize(List<TranslationString> translationStrings);

  void updateAllWithoutPrivilege(List<TranslationString> translationStrings);

  /**
   * Returns null when no string has the uuid.
   */
  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR, SystemRole.APP_USER}, allowForSysAdmins = true)
  TranslationStringCacheData getTranslationStringCacheData(String uuid);

  List<String> getTranslationStringUuidsBySetUuid(String translationSetUuid);

  Map<String, List<String>> getTranslationVariablesByStringUuids(List<String> translationStringUuids, Long defaultLocaleId);

  void evict(TranslationString translationString);

  /**
   * Keys are the set's default-locale texts, compared without case. Each key maps to pairs of text
   * and string uuid.
   */
  TreeMap<String, List<Pair<String, String>>> getTranslationStringsByMatchingTexts(List<String> searchTexts,
      TranslationSet translationSet);

  List<TranslationString> getTranslationStringsInLocaleIdsByTranslationSetId(Long setId, Set<Long> localeIds);

  /**
   * Uuids of strings whose default-locale text matches another string's in the set, ignoring case.
   */
  List<String> getUuidsOfDuplicateTranslationStrings(TranslationSet translationSet);

  int updateTranslationSetIdInTranslationString(List<Long> translationStringIds, Long translationSetId,
      Map<String, String> versionUuidsToUpdate);

  PropertiesSubsetData getDuplicateTranslationStringsByTextAndSetId(String translatedText, TranslationSet translationSet,
      String translationStringUuid);

  /**
   * Counts the rows the duplicate list query returns, excluding the given uuid when it is
   * non-empty.
   */
  int getDuplicateTranslationStringsCountByTextAndSetId(String translatedText, TranslationSet translationSet,
      String translationStringUuid);

  Map<Long, String> getVersionUuidsFromIds(List<Long> ids);
}
