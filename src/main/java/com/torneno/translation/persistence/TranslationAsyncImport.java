/*
 * Persists the state of one spreadsheet import into a translation set. A record starts as
 * IN_PROGRESS and the import service later moves it to another status. When the service checks
 * whether a stalled import has timed out, it reads the record's audit creation time as the moment
 * the import began. The status is kept as a byte and converted through
 * TranslationAsyncImportStatus on every get and set.
 */
package com.torneno.translation.persistence;

import com.torneno.security.audit.AuditInfo;
import com.torneno.translation.enums.TranslationAsyncImportStatus;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One run of a spreadsheet import into a translation set. The set is kept as a plain id so that
 * import records do not stand in the way of deleting the set.
 */
@Entity
@Table(name = "ts_async_import")
public class TranslationAsyncImport {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  /**
   * The DAO's latest-import query filters on this field by the property name "translationSetId",
   * so renaming the field breaks that query.
   */
  @Column(name = "ts_set_id", nullable = false)
  private Long translationSetId;

  @Column(name = "import_file_name")
  private String importFileName;

  // Stored as the status byte index, see TranslationAsyncImportStatus.
  @Column(name = "status", nullable = false)
  private byte status = TranslationAsyncImportStatus.IN_PROGRESS.getIndex();

  @Column(name = "user_dismissed", nullable = false)
  private boolean userDismissed;

  /**
   * Its created timestamp is taken as the start of the import for the timeout check; a record
   * without one is treated as just started.
   */
  @Embedded
  private AuditInfo auditInfo;

  public TranslationAsyncImport() {
  }

  public Long getId() {
    return id;
  }

  public void setTranslationSetId(Long translationSetId) {
    this.translationSetId = translationSetId;
  }

  public String getImportFileName() {
    return importFileName;
  }

  public void setImportFileName(String importFileName) {
    this.importFileName = importFileName;
  }

  public TranslationAsyncImportStatus getTranslationAsyncImportStatus() {
    return TranslationAsyncImportStatus.valueOf(status);
  }

  public void setTranslationAsyncImportStatus(TranslationAsyncImportStatus translationAsyncImportStatus) {
    this.status = translationAsyncImportStatus.getIndex();
  }

  public boolean isUserDismissed() {
    return userDismissed;
  }

  public void setUserDismissed(boolean userDismissed) {
    this.userDismissed = userDismissed;
  }

  public AuditInfo getAuditInfo() {
    return auditInfo;
  }

  public void setAuditInfo(AuditInfo auditInfo) {
    this.auditInfo = auditInfo;
  }
}
