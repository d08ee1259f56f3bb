// Stand-in for the host platform: tells the object framework which type ids a support handles and how to read its values.
package com.torneno.object.type;

import com.torneno.suiteapi.type.TypedValue;

import java.util.Collection;

public interface ObjectTypeInformationSupport<T> {

  Collection<Long> getTypeIds();

  T objectFromTv(TypedValue tv);
}
