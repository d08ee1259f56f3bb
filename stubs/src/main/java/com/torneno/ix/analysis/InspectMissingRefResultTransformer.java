// Stand-in for the host platform: a transformer the import inspect applies to its missing-reference results.
package com.torneno.ix.analysis;

import com.torneno.core.expr.portable.Value;

public interface InspectMissingRefResultTransformer {

  Value transformMissingRef(Value inspectResult);
}
