/*
 * Declares persistence operations on translation string history records over the SpringDao base
 * typed with TranslationStringHistory and Long: bulk deletes and lookups by string ids, lookups by
 * string uuid, version number or version uuid, bulk creation, and a set id update. The annotations
 * on the interface set its authorization target and required role.
 */
package com.torneno.translation.persistence;

import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.persistence.SpringDao;
import com.torneno.common.query.Query;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Calls need the DESIGNER role, with system administrators also allowed by the flag.
 */
@AuthzTargetInterface
@RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
public interface TranslationStringHistoryDao extends SpringDao<TranslationStringHistory, Long> {

  void deleteByStringIds(List<Long> translationStringIds);

  Set<Long> getTranslatedTextIdsInHistoricalVersionsGivenTranslationStringIds(List<Long> translationStringIds);

  Set<Long> getTSVariableHistoryIdsInGivenTranslationStringIds(List<Long> translationStringIds);

  PropertiesSubset query(Query query);

  TranslationStringHistory getTranslationStringHistoryByUuidAndVersion(String translationStringUuid, Integer versionNum);

  List<TranslationStringHistory> getTranslationStringHistoryFromTranslationStringByUuid(String translationStringUuid);

  List<TranslationStringHistory> getTranslationStringHistoryFromVersionUuid(List<String> versionUuids);

  /**
   * This map and the next share the same types with key and value swapped, both looked up by
   * string uuid.
   */
  Map<Long, Integer> getVersionIdToVersionNumMapping(String translationStringUuid);

  Map<Integer, Long> getVersionNumToVersionIdMapping(String translationStringUuid);

  int getCurrentVersionNumber(String translationStringUuid);

  List<Long> createAllWithBatchSize(List<TranslationStringHistory> translationStringHistories);

  List<Long> createAll(List<TranslationStringHistory> translationStringHistories);

  void updateTranslationSetIdInTranslationString(List<Long> translationStringIds, Long translationSetId,
      Map<String, String> versionUuidsToUpdate);
}
