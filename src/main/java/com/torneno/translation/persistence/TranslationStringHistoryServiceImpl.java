/*
 * Implements the history service by passing each call straight to the DAO inside Spring
 * transactions: the class-level @Transactional covers the writes, and get runs read-only.
 */
package com.torneno.translation.persistence;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class TranslationStringHistoryServiceImpl implements TranslationStringHistoryService {

    /**
     * Supplied through the constructor; every method delegates to it with no extra checks.
     */
    private final TranslationStringHistoryDao translationStringHistoryDao;

    public TranslationStringHistoryServiceImpl(TranslationStringHistoryDao translationStringHistoryDao) {
        this.translationStringHistoryDao = translationStringHistoryDao;
    }

    @Override
    @Transactional(readOnly = true)
    public TranslationStringHistory get(Long id) {
        return translationStringHistoryDao.get(id);
    }

    @Override
    public Long create(TranslationStringHistory translationStringHistory) {
        return translationStringHistoryDao.create(translationStringHistory);
    }

    @Override
    public void update(TranslationStringHistory translationStringHistory) {
        translationStringHistoryDao.update(translationStringHistory);
    }

    @Override
    public void delete(Long id) {
        translationStringHistoryDao.delete(id);
    }

    @Override
    public void deleteAll() {
        // Removes all history rows through the DAO within one transaction.
        translationStringHistoryDao.deleteAll();
    }
}
