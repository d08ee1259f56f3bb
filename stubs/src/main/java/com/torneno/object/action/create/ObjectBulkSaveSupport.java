// Stand-in for the host platform: the object framework's save action for list-typed values.
package com.torneno.object.action.create;

import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.suiteapi.type.TypedValue;

import java.util.Collection;
import java.util.List;

public interface ObjectBulkSaveSupport<T> {

  ObjectSaveResult bulkSave(List<T> objects) throws AppianObjectActionException;

  List<T> objectsFromTv(TypedValue tv);

  Collection<Long> getBulkTypeIds();
}
