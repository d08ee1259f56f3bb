// Stand-in for the host platform: rewrites missing references in an import inspect result.
package com.torneno.ix.analysis;

import com.torneno.core.expr.portable.Value;

public interface IdentifyMissingRefUuidValue {

  Value getMissingRefByUuid(Value inspectResult);
}
