// Stand-in for the host platform: who created and last updated an object, and when.
package com.torneno.security.audit;

import com.torneno.security.user.User;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Embeddable
@Access(AccessType.FIELD)
public class AuditInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "created_by")
  private User createdByUser;

  @Column(name = "created_ts")
  private long createdTsLong;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "updated_by")
  private User updatedByUser;

  @Column(name = "updated_ts")
  private long updatedTsLong;

  public AuditInfo() {}

  public User getCreatedBy() {
    return createdByUser;
  }

  public void setCreatedBy(User createdBy) {
    this.createdByUser = createdBy;
  }

  public String getCreatedByUsername() {
    return createdByUser == null ? null : createdByUser.getUsername();
  }

  public Timestamp getCreatedTs() {
    return new Timestamp(createdTsLong);
  }

  public void setCreatedTs(Timestamp createdTs) {
    this.createdTsLong = createdTs.getTime();
  }

  public User getUpdatedBy() {
    return updatedByUser;
  }

  public void setUpdatedBy(User updatedBy) {
    this.updatedByUser = updatedBy;
  }

  public Timestamp getUpdatedTs() {
    return new Timestamp(updatedTsLong);
  }

  public void setUpdatedTs(Timestamp updatedTs) {
    this.updatedTsLong = updatedTs.getTime();
  }
}
