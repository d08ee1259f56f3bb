// Stand-in for the host platform: the object framework's read action for one design object type.
package com.torneno.object.action.read;

import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.object.type.ObjectTypeInformationSupport;

public interface ObjectReadSupport<T> extends ObjectTypeInformationSupport<T> {

  T read(String uuid) throws AppianObjectActionException;
}
