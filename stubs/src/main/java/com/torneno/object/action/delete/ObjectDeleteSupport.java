// Stand-in for the host platform: the object framework's whole-object delete action.
package com.torneno.object.action.delete;

import com.torneno.suiteapi.type.TypedValue;

import java.util.Collection;
import java.util.List;

public interface ObjectDeleteSupport {

  Collection<Long> getTypeIds();

  List<DeleteResult> delete(TypedValue id);
}
