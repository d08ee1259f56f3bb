package com.torneno.translation.persistence;

import java.util.List;

/**
 * MySQL: LIMIT paging, SIGNED for a 64-bit integer, and NULL already sorts first in ascending order.
 */
public class TranslationStringDaoQuerySqlConverterMySql extends TranslationStringDaoQuerySqlConverter {

  @Override
  protected void appendPaging(StringBuilder sql, List<Object> params, int offset, Integer limit) {
    // MySQL has no OFFSET without LIMIT.
    sql.append(" LIMIT ? OFFSET ?");
    // Parameters follow placeholder order, limit then offset. A null limit becomes Long.MAX_VALUE
    // so every row from the offset on comes back.
    params.add(limit == null ? Long.MAX_VALUE : limit.longValue());
    params.add(offset);
  }

  @Override
  protected String getNullsFirstOrderKey(String key, boolean ascending) {
    return key + (ascending ? " ASC" : " DESC");
  }

  @Override
  protected String getBigIntType() {
    return "SIGNED";
  }
}
