// Stand-in for the host platform: the object framework's save action; the host converts the value with objectFromTv, then saves.
package com.torneno.object.action.create;

import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.object.type.ObjectTypeInformationSupport;

public interface ObjectSaveSupport<T> extends ObjectTypeInformationSupport<T> {

  ObjectSaveResult save(T object) throws AppianObjectActionException;
}
