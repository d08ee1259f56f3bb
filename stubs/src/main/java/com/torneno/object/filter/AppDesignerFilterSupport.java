// Stand-in for the host platform: a type filter offered in the designer's object lists.
package com.torneno.object.filter;

import java.util.List;

public interface AppDesignerFilterSupport {

  /** Container type of the designer's all-objects view. */
  Long ALL_OBJECTS_VIEW = -1L;

  boolean isEnabled();

  Long getType();

  String bundleStringKey();

  String filterValue();

  List<Long> supportedContainerTypes();
}
