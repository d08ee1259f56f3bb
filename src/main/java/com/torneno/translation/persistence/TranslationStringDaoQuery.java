/*
 * Extends the string query with a set id and modifier user ids.
 */
package com.torneno.translation.persistence;

import java.util.Set;

public interface TranslationStringDaoQuery extends TranslationStringQuery {

  Long getTranslationSetId();

  Set<Long> getLastModifiedUserIds();
}
