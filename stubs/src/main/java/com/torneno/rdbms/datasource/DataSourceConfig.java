// Stand-in for the host platform: the primary data source's settings; the database type comes from the JDBC URL.
package com.torneno.rdbms.datasource;

public class DataSourceConfig {

  private final DatabaseType primaryDatabaseType;

  public DataSourceConfig(String jdbcUrl) {
    this.primaryDatabaseType = DatabaseType.fromJdbcUrl(jdbcUrl);
  }

  public DatabaseType getPrimaryDatabaseType() {
    return primaryDatabaseType;
  }
}
