/*
 * Stores one saved version of a translation string as a JPA entity in ts_string_hist. The copying
 * constructor takes the live string's uuid, version uuid, id, set, description, notes and audit
 * info. It puts the string's texts into a new HashSet; the set is new, but the text objects in it
 * are the same ones. Texts and variable histories are linked through join tables, load eagerly
 * with separate selects, and cascade on save, update and merge, so storing a version also stores
 * linked rows that are not yet saved. The variable histories are attached afterwards through the
 * setter.
 */
package com.torneno.translation.persistence;

import com.torneno.security.audit.AuditInfo;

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
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A saved version of a translation string. Every version of a string carries the string's uuid
 * and id; ascending history id is version order.
 */
@Entity
@Table(name = "ts_string_hist")
public class TranslationStringHistory {

  /**
   * Assigned by the database on insert, so it stays null on a snapshot that has not been saved
   * yet.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "uuid", nullable = false)
  private String uuid;

  @Column(name = "version_uuid")
  private String versionUuid;

  // A plain id, not a link, so versions can be bulk-deleted and moved by string id.
  @Column(name = "ts_string_id")
  private Long translationStringId;

  /**
   * Loaded together with the row because getName needs the set to find its default locale.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "ts_set_id")
  private TranslationSet translationSet;

  /**
   * Sized for 4000 characters; the constructor copies the string's value as it is, without cutting
   * it to fit.
   */
  @Column(name = "description", length = 4000)
  private String description;

  @Column(name = "translator_notes", length = 4000)
  private String translatorNotes;

  /**
   * Embedded, so the audit fields are columns of this table, not a separate row.
   */
  @Embedded
  private AuditInfo auditInfo;

  /**
   * Many-to-many, so one text row can be linked from several versions without being copied for
   * each of them.
   */
  @ManyToMany(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  @Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
  @Fetch(FetchMode.SELECT)
  @JoinTable(name = "ts_string_hist_to_ts_text", joinColumns = @JoinColumn(name = "ts_string_hist_id"),
      inverseJoinColumns = @JoinColumn(name = "ts_text_id"))
  private Set<TranslatedText> translatedTexts = new HashSet<>();

  /**
   * Starts as an empty set, so a snapshot saved without calling the setter links no variable
   * histories.
   */
  @ManyToMany(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  @Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
  @Fetch(FetchMode.SELECT)
  @JoinTable(name = "ts_string_hist_to_ts_var_hist", joinColumns = @JoinColumn(name = "ts_string_hist_id"),
      inverseJoinColumns = @JoinColumn(name = "ts_var_hist_id"))
  private Set<TranslationStringVariableHistory> translationStringVariablesHistory = new HashSet<>();

  /**
   * Needed by JPA to build instances when loading rows.
   */
  public TranslationStringHistory() {
  }

  /**
   * A snapshot of the string as it is now. The variable histories are left for the caller to set.
   */
  public TranslationStringHistory(TranslationString translationString) {
    this.uuid = translationString.getUuid();
    this.versionUuid = translationString.getVersionUuid();
    this.translationStringId = translationString.getId();
    this.translationSet = translationString.getTranslationSet();
    this.description = translationString.getDescription();
    this.translatorNotes = translationString.getTranslatorNotes();
    this.auditInfo = translationString.getAuditInfo();
    // When the string has no text set, the field keeps its empty initial set instead of becoming
    // null.
    if (translationString.getTranslatedTexts() != null) {
      this.translatedTexts = new HashSet<>(translationString.getTranslatedTexts());
    }
  }

  public Long getId() {
    return id;
  }

  public String getUuid() {
    return uuid;
  }

  public String getVersionUuid() {
    return versionUuid;
  }

  public Long getTranslationStringId() {
    return translationStringId;
  }

  public TranslationSet getTranslationSet() {
    return translationSet;
  }

  public String getDescription() {
    return description;
  }

  public String getTranslatorNotes() {
    return translatorNotes;
  }

  public AuditInfo getAuditInfo() {
    return auditInfo;
  }

  public Set<TranslatedText> getTranslatedTexts() {
    return translatedTexts;
  }

  public Set<TranslationStringVariableHistory> getTranslationStringVariablesHistory() {
    return translationStringVariablesHistory;
  }

  /**
   * Keeps the given set object itself, so later changes to the caller's set show up here, and
   * passing null makes the getter return null.
   */
  public void setTranslationStringVariablesHistory(Set<TranslationStringVariableHistory> translationStringVariablesHistory) {
    this.translationStringVariablesHistory = translationStringVariablesHistory;
  }

  /**
   * The text of this version in the set's default locale, or "" when this version has none.
   */
  public String getName() {
    return TranslationString.textInDefaultLocale(translationSet, translatedTexts);
  }
}
