// Stand-in for the host platform: the object framework's read action for a stored version of a design object.
package com.torneno.object.action.read;

import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.object.type.ObjectTypeInformationSupport;

public interface ObjectReadVersionSupport<T> extends ObjectTypeInformationSupport<T> {

  T read(String uuid, Integer version) throws AppianObjectActionException;
}
