// Stand-in for the host platform: the outcome of deleting one object.
package com.torneno.object.action.delete;

public final class DeleteResult {

  public enum Status { SUCCESS, INSUFFICIENT_PRIVILEGES, OBJECT_NOT_FOUND }

  private final Long id;
  private final Status status;
  private final String message;

  private DeleteResult(Long id, Status status, String message) {
    this.id = id;
    this.status = status;
    this.message = message;
  }

  public static DeleteResult success(Long id) {
    return new DeleteResult(id, Status.SUCCESS, null);
  }

  public static DeleteResult insufficientPrivileges(Long id, String message) {
    return new DeleteResult(id, Status.INSUFFICIENT_PRIVILEGES, message);
  }

  public static DeleteResult objectNotFound(Long id, String message) {
    return new DeleteResult(id, Status.OBJECT_NOT_FOUND, message);
  }

  public Status getStatus() {
    return status;
  }
}
