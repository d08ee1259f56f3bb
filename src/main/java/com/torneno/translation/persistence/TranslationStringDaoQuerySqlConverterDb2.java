package com.torneno.translation.persistence;

/**
 * Db2 (11.1 and later) accepts the shared SQL as it is. It rejects a correlated subquery in ORDER
 * BY, which is why selected texts are sorted by their aliases.
 */
public class TranslationStringDaoQuerySqlConverterDb2 extends TranslationStringDaoQuerySqlConverter {
}
