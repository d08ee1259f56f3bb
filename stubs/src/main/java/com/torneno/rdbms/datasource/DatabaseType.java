// Stand-in for the host platform: the databases the platform can run on.
package com.torneno.rdbms.datasource;

public enum DatabaseType {
  MARIADB("jdbc:mariadb:"),
  MYSQL("jdbc:mysql:"),
  AURORA_MYSQL("jdbc:mysql:aws:"),
  ORACLE("jdbc:oracle:"),
  DB2("jdbc:db2:"),
  POSTGRESQL("jdbc:postgresql:"),
  SQLSERVER("jdbc:sqlserver:");

  private final String urlPrefix;

  DatabaseType(String urlPrefix) {
    this.urlPrefix = urlPrefix;
  }

  /** The type named by a JDBC URL; the longest matching prefix wins (Aurora before MySQL). */
  public static DatabaseType fromJdbcUrl(String jdbcUrl) {
    DatabaseType found = null;
    for (DatabaseType type : values()) {
      if (jdbcUrl.startsWith(type.urlPrefix) && (found == null || type.urlPrefix.length() > found.urlPrefix.length())) {
        found = type;
      }
    }
    if (found == null) {
      throw new IllegalArgumentException("Unsupported database URL: " + jdbcUrl);
    }
    return found;
  }
}
