// Stand-in for the host platform: keeps the version history of design objects in memory, oldest first.
package com.torneno.object.versions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

public class DesignObjectVersionService {
  private final Map<String, List<DesignObjectVersion>> historyByObjectUuid = new ConcurrentHashMap<>();

  public DesignObjectVersionService() {}

  /** The version uuids of each object, oldest first; objects without history are left out. */
  public Map<String, List<String>> getVersionHistoryByUuid(Set<String> objectUuids) {
    Map<String, List<String>> history = new HashMap<>();
    for (String objectUuid : objectUuids) {
      List<DesignObjectVersion> versions = historyByObjectUuid.get(objectUuid);
      if (versions != null) {
        synchronized (versions) {
          history.put(objectUuid, versions.stream().map(DesignObjectVersion::getVersionUuid).collect(Collectors.toList()));
        }
      }
    }
    return history;
  }

  public void deleteByObjectUuid(String objectUuid) {
    historyByObjectUuid.remove(objectUuid);
  }

  /** Adds the version to the object's history unless it is there already; returns the whole history. */
  public List<DesignObjectVersion> createIfNotExists(String objectUuid, String versionUuid, QName type) {
    add(new DesignObjectVersion(objectUuid, versionUuid, type));
    List<DesignObjectVersion> versions = historyByObjectUuid.get(objectUuid);
    synchronized (versions) {
      return new ArrayList<>(versions);
    }
  }

  /** Adds each version that its object's history does not hold yet. */
  public void createDistinctVersions(List<DesignObjectVersion> versions) {
    if (versions != null) {
      versions.forEach(this::add);
    }
  }

  private void add(DesignObjectVersion version) {
    List<DesignObjectVersion> versions = historyByObjectUuid.computeIfAbsent(version.getObjectUuid(), uuid -> new ArrayList<>());
    synchronized (versions) {
      if (versions.stream().noneMatch(existing -> existing.getVersionUuid().equals(version.getVersionUuid()))) {
        versions.add(version);
      }
    }
  }
}
