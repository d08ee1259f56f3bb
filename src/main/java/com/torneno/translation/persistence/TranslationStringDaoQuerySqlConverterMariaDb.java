package com.torneno.translation.persistence;

/**
 * MariaDB accepts the MySQL forms used by the strings grid query.
 */
public class TranslationStringDaoQuerySqlConverterMariaDb extends TranslationStringDaoQuerySqlConverterMySql {
}
