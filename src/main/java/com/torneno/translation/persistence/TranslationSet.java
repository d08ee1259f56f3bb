/*
 * Maps a translation set row with its default locale, plus its enabled locales and its role map
 * entries, each held through its own join table. The uuid is filled in just before the first
 * insert when none was set. The role map is rebuilt from the stored entries on each getRoleMap
 * call. Role map entries cascade with the set, while locales are only linked.
 */
package com.torneno.translation.persistence;

import com.torneno.core.expr.fn.designer.GenerateUuidFunction;
import com.torneno.object.HasVersionHistory;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;
import com.torneno.security.audit.AuditInfo;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.xml.namespace.QName;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A translation set: a named group of translation strings with a default locale, the locales
 * enabled for translation and a role map. The locales and role map are loaded with the set,
 * because callers read them after the transaction that loaded the set has ended.
 */
@Entity
@Table(name = "ts_set")
public class TranslationSet implements HasVersionHistory {

  public static final QName QNAME = new QName("urn:com:torneno:types:translation", "TranslationSet");

  /**
   * The set roles in ascending order of privilege.
   */
  public static final ImmutableSet<Role> ALL_ROLES = ImmutableSet.of(Roles.TRANSLATION_SET_VIEWER, Roles.TRANSLATION_SET_EDITOR,
      Roles.TRANSLATION_SET_ADMIN);

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  /**
   * Unique and required; generateUuidIfMissing supplies a value when none was set, so callers may
   * leave it empty before saving.
   */
  @Column(name = "uuid", nullable = false, unique = true)
  private String uuid;

  @Column(name = "name")
  private String name;

  @Column(name = "description", length = 4000)
  private String description;

  @Column(name = "version_uuid")
  private String versionUuid;

  /**
   * Nullable, unlike the locale column of a translated text; loaded eagerly with the set.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "default_locale_id")
  private TranslationLocale defaultLocale;

  /**
   * No cascade is set, so saving the set writes only the join rows and each locale must already be
   * persisted. FetchMode.SELECT loads the collection with its own query instead of joining it into
   * the set's query.
   */
  @ManyToMany(fetch = FetchType.EAGER)
  @Fetch(FetchMode.SELECT)
  @JoinTable(name = "ts_set_to_ts_locale", joinColumns = @JoinColumn(name = "ts_set_id"),
      inverseJoinColumns = @JoinColumn(name = "ts_locale_id"))
  private Set<TranslationLocale> enabledLocales = new HashSet<>();

  /**
   * Cascade ALL saves, updates and deletes the entries together with the set, so entries need not
   * be saved on their own; like the locales, they are loaded by a separate select.
   */
  @ManyToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
  @Fetch(FetchMode.SELECT)
  @JoinTable(name = "ts_set_to_role_map_entry", joinColumns = @JoinColumn(name = "ts_set_id"),
      inverseJoinColumns = @JoinColumn(name = "role_map_entry_id"))
  private Set<RoleMapEntry> roleMapEntries = new HashSet<>();

  @Embedded
  private AuditInfo auditInfo;

  public TranslationSet() {
  }

  /**
   * Runs before the insert; an empty string is replaced as well, while any non-empty uuid set by
   * the caller is kept.
   */
  @PrePersist
  void generateUuidIfMissing() {
    if (uuid == null || uuid.isEmpty()) {
      uuid = GenerateUuidFunction.generateUuid();
    }
  }

  public Long getId() {
    return id;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String getVersionUuid() {
    return versionUuid;
  }

  @Override
  public void setVersionUuid(String versionUuid) {
    this.versionUuid = versionUuid;
  }

  public TranslationLocale getDefaultLocale() {
    return defaultLocale;
  }

  public void setDefaultLocale(TranslationLocale defaultLocale) {
    this.defaultLocale = defaultLocale;
  }

  /**
   * Returns the live collection, so changes to it change the entity; the setter replaces the
   * collection itself.
   */
  public Set<TranslationLocale> getEnabledLocales() {
    return enabledLocales;
  }

  public void setEnabledLocales(Set<TranslationLocale> enabledLocales) {
    this.enabledLocales = enabledLocales;
  }

  public Set<RoleMapEntry> getRoleMapEntries() {
    return roleMapEntries;
  }

  public void setRoleMapEntries(Set<RoleMapEntry> roleMapEntries) {
    this.roleMapEntries = roleMapEntries;
  }

  public AuditInfo getAuditInfo() {
    return auditInfo;
  }

  public void setAuditInfo(AuditInfo auditInfo) {
    this.auditInfo = auditInfo;
  }

  /**
   * The roles a set can grant, in ascending order of privilege.
   */
  public ImmutableSet<Role> getRoles() {
    // Every set returns the same shared constant, whatever entries it holds.
    return ALL_ROLES;
  }

  /**
   * A role map built from the stored entries; a set without entries gives an empty map.
   */
  public RoleMap getRoleMap() {
    // Builds a fresh map on each call by feeding every stored entry to the builder; a null or
    // empty collection gives an empty map.
    RoleMap.Builder roleMapBuilder = RoleMap.builder();
    if (roleMapEntries != null) {
      for (RoleMapEntry roleMapEntry : roleMapEntries) {
        roleMapBuilder.entries(roleMapEntry);
      }
    }
    return roleMapBuilder.build();
  }
}
