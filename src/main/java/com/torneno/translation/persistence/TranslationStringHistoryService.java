/*
 * Declares basic create, read, update and delete operations on TranslationStringHistory by id,
 * plus deleting all rows.
 */
package com.torneno.translation.persistence;

public interface TranslationStringHistoryService {

    TranslationStringHistory get(Long id);

    Long create(TranslationStringHistory translationStringHistory);

    void update(TranslationStringHistory translationStringHistory);

    void delete(Long id);

    void deleteAll();

}
