/*
 * Holds a serializable snapshot of a translation set's uuid, name, default and enabled locales,
 * and role entries, so it can sit in a cache. Role entries are kept as a set and turned back into
 * a RoleMap each time getRoleMap is called.
 */
package com.torneno.translation.persistence;

import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;

import java.io.Serializable;
import java.util.Locale;
import java.util.Set;

/**
 * Holds information about translationSets.
 *
 * This must remain serializable, because it may be stored in a cache
 */
public class TranslationSetCacheData implements Serializable {
  private final String uuid;
  private final String name;
  private final Locale defaultLocale;
  private final Set<Locale> enabledLocales;
  private final Set<RoleMapEntry> roleMapEntries;

  public TranslationSetCacheData(
      String uuid,
      String name,
      Locale defaultLocale,
      Set<Locale> enabledLocales,
      Set<RoleMapEntry> roleMapEntries) {
    this.uuid = uuid;
    this.name = name;
    this.defaultLocale = defaultLocale;
    // The set is stored exactly as passed, so it must itself stay serializable for the cache to
    // work.
    this.enabledLocales = enabledLocales;
    this.roleMapEntries = roleMapEntries;
  }

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public Locale getDefaultLocale() {
    return defaultLocale;
  }

  public Set<Locale> getEnabledLocales() {
    return enabledLocales;
  }

  /**
   * Returns null when no entries were given. Otherwise it builds a new RoleMap on every call by
   * adding each entry to a builder, so an empty set yields a map with no entries.
   */
  public RoleMap getRoleMap() {
    if (roleMapEntries == null) {
      return null;
    }

    RoleMap.Builder roleMapBuilder = RoleMap.builder();
    for (RoleMapEntry roleMapEntry : roleMapEntries) {
      roleMapBuilder.entries(roleMapEntry);
    }
    return roleMapBuilder.build();
  }
}
