package com.torneno.translation.persistence;

import com.torneno.object.AppianObjectEntityService;

import java.util.Map;

/**
 * Gives UUID mapping for variables, unlike the string and set services, which also carry full
 * entity operations.
 */
public interface TranslationVariableService extends AppianObjectEntityService {

  /**
   * Given a set of TranslationVariable ids, gets the corresponding TranslationVariable UUIDs.
   *
   * @param ids - the set of TranslationVariable ids.
   * @return the Map<TranslationVariable Id, TranslationVariable UUID>
   */
  Map<Long, String> getUuidsFromIds(Long... ids);
}
