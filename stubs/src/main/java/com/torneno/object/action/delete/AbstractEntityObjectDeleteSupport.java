// Stand-in for the host platform: deletes a design object through its entity service, one result per id.
package com.torneno.object.action.delete;

import com.torneno.common.service.EntityService;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.suiteapi.type.TypedValue;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class AbstractEntityObjectDeleteSupport implements ObjectDeleteSupport {

  private final EntityService<?, Long> entityService;

  protected AbstractEntityObjectDeleteSupport(EntityService<?, Long> entityService) {
    this.entityService = entityService;
  }

  @Override
  public abstract Collection<Long> getTypeIds();

  @Override
  public List<DeleteResult> delete(TypedValue id) {
    Long objectId = ((Number) id.getValue()).longValue();
    try {
      entityService.delete(objectId);
      return Collections.singletonList(DeleteResult.success(objectId));
    } catch (InsufficientPrivilegesException e) {
      return Collections.singletonList(DeleteResult.insufficientPrivileges(objectId, e.getMessage()));
    } catch (ObjectNotFoundException e) {
      return Collections.singletonList(DeleteResult.objectNotFound(objectId, e.getMessage()));
    }
  }
}
