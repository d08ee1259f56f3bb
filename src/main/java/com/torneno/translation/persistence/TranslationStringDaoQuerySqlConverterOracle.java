package com.torneno.translation.persistence;

/**
 * Oracle: NUMBER(19) for a 64-bit integer. Oracle stores an empty string as NULL, and caps an IN
 * list at 1000 values, which the shared grouping of IN lists respects.
 */
public class TranslationStringDaoQuerySqlConverterOracle extends TranslationStringDaoQuerySqlConverter {

  @Override
  protected String getBigIntType() {
    // NUMBER(19) holds 19 decimal digits, enough for any 64-bit value.
    return "NUMBER(19)";
  }
}
