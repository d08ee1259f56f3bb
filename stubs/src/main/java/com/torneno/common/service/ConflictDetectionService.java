// Stand-in for the host platform: the version data export and import use to detect conflicting changes.
package com.torneno.common.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.ExportData;

public interface ConflictDetectionService<T> {

  String getVersionUuid(Long id);

  /** Makes sure the object's current version is recorded and returns what an export needs. */
  ExportData<T> updateHistoryForExport(String uuid, Long id) throws InsufficientPrivilegesException, ObjectNotFoundException;
}
