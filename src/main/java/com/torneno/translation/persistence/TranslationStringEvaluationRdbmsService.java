package com.torneno.translation.persistence;

/**
 * This interface is used to provide methods which get the Translation data by going directly to the database instead of getting it from the cache.
 */
public interface TranslationStringEvaluationRdbmsService extends TranslationStringEvaluationService {

}
