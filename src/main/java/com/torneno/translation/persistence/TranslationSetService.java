package com.torneno.translation.persistence;

import com.torneno.common.service.ConflictDetectionService;
import com.torneno.common.service.EntityReadService;
import com.torneno.common.service.EntityService;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.AppianObjectEntityService;
import com.torneno.security.acl.RoleMap;

import java.util.List;
import java.util.Map;

public interface TranslationSetService extends AppianObjectEntityService, EntityService<TranslationSet, Long>, EntityReadService<TranslationSet, Long>, ConflictDetectionService<TranslationSet> {

  /**
   * Throws rather than returning null when the set is missing or the caller lacks access.
   */
  TranslationSet getByUuid(String uuid) throws ObjectNotFoundException, InsufficientPrivilegesException;

  /**
   * currentUuid is passed so the set being edited does not count as a clash with its own name.
   */
  boolean isNameUnique(String name, String currentUuid);

  /**
   * Given a set of TranslationSet ids, gets the corresponding TranslationSet UUIDs.
   *
   * @param ids - the set of TranslationSet Ids.
   * @return the Map<TranslationSet Id, TranslationSet UUID>
   */
  @Override
  Map<Long, String> getUuidsFromIds(Long... ids);
  List<TranslationSet> getTranslationSets();

  /**
   * Returns the id of the created or updated translation set.
   */
  Long createOrUpdate(TranslationSet translationSet) throws InsufficientPrivilegesException, ObjectNotFoundException;

  /**
   * Access is checked by set UUID, so this may throw for a set the caller cannot view.
   */
  List<Long> getTranslationStringIdsInTranslationSet(String uuid) throws ObjectNotFoundException, InsufficientPrivilegesException;

  /**
   * Get all UUIDs for the
   * Translation Sets that the translation strings of the source set can be moved to.
   * @param sourceSetUuid: Translation Set UUID of the source set
   * @return List<String> destination set UUIDs.
   */
  List<String> getDestinationTranslationSetUuidsForMove(String sourceSetUuid);

  /**
   * Updates role map and calls appropriate cache eviction methods.
   */
  void setRoleMapAndClearCache(Long id, RoleMap roleMap) throws ObjectNotFoundException, InsufficientPrivilegesException;
}
