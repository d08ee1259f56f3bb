// Stand-in for the host platform: the object framework's action that deletes stored versions of an object.
package com.torneno.object.action.delete;

import com.torneno.suiteapi.type.TypedValue;

import java.util.List;

public interface ObjectDeleteVersionSupport {

  List<DeleteResult> delete(TypedValue id, Object... versions);
}
