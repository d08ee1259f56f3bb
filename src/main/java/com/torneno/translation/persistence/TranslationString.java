/*
 * JPA entity for one row of ts_string. A string belongs to exactly one set, reaches its translated
 * texts through a join table, owns its variables through a foreign key on the variable rows, and
 * embeds audit info. Before the first insert, it receives a generated uuid if it has none, while
 * the database assigns the id. The display name is derived on each call from the set's default
 * locale and the texts held at that moment.
 */
package com.torneno.translation.persistence;

import com.torneno.core.expr.fn.designer.GenerateUuidFunction;
import com.torneno.security.audit.AuditInfo;

import java.util.HashSet;
import java.util.LinkedHashSet;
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
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.xml.namespace.QName;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A translation string of a set: one translated text per locale, the variables named in its
 * texts, and notes for translators. Texts are linked through a join table so that history
 * versions can keep referencing texts the string no longer holds.
 */
@Entity
@Table(name = "ts_string")
public class TranslationString {

  public static final QName QNAME = new QName("urn:com:torneno:types:translation", "TranslationString");

  /**
   * The database assigns the id on insert, so a new instance keeps a null id until it is
   * persisted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  /**
   * Must be unique across all strings; a second row with the same uuid fails the unique constraint
   * at insert.
   */
  @Column(name = "uuid", nullable = false, unique = true)
  private String uuid;

  /**
   * Nothing in this class fills this value; it stays null unless a caller sets it.
   */
  @Column(name = "version_uuid")
  private String versionUuid;

  @Column(name = "description", length = 4000)
  private String description;

  @Column(name = "translator_notes", length = 4000)
  private String translatorNotes;

  /**
   * Loaded together with every string. Since the column is not nullable, the set must be assigned
   * before insert.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "ts_set_id", nullable = false)
  private TranslationSet translationSet;

  // Joined eagerly: criteria in the DAO alias "translatedTexts.translationLocale" without an alias
  // on the collection itself, which only resolves when the collection is join-fetched.
  @ManyToMany(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  @Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
  @Fetch(FetchMode.JOIN)
  @JoinTable(name = "ts_string_to_ts_text", joinColumns = @JoinColumn(name = "ts_string_id"),
      inverseJoinColumns = @JoinColumn(name = "ts_text_id"))
  private Set<TranslatedText> translatedTexts = new HashSet<>();

  // Owned from this side so that variables built without a back-reference still get their
  // string's id; variables dropped from the set are deleted.
  @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
  @Fetch(FetchMode.SELECT)
  @JoinColumn(name = "ts_string_id", nullable = false)
  private Set<TranslationStringVariable> translationStringVariables = new LinkedHashSet<>();

  /**
   * Null until a caller sets it; no default instance is created.
   */
  @Embedded
  private AuditInfo auditInfo;

  /**
   * JPA needs the no-argument constructor to build instances when loading rows.
   */
  public TranslationString() {
  }

  /**
   * Runs just before the entity is first persisted. An empty uuid counts as missing, so "" is
   * replaced just as null is.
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

  public void setId(Long id) {
    this.id = id;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getVersionUuid() {
    return versionUuid;
  }

  public void setVersionUuid(String versionUuid) {
    this.versionUuid = versionUuid;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getTranslatorNotes() {
    return translatorNotes;
  }

  public void setTranslatorNotes(String translatorNotes) {
    this.translatorNotes = translatorNotes;
  }

  public TranslationSet getTranslationSet() {
    return translationSet;
  }

  public void setTranslationSet(TranslationSet translationSet) {
    this.translationSet = translationSet;
  }

  /**
   * Null-safe: returns null while no set is assigned, instead of throwing.
   */
  public Long getTranslationSetId() {
    return translationSet == null ? null : translationSet.getId();
  }

  public String getTranslationSetUuid() {
    return translationSet == null ? null : translationSet.getUuid();
  }

  public Set<TranslatedText> getTranslatedTexts() {
    return translatedTexts;
  }

  public void setTranslatedTexts(Set<TranslatedText> translatedTexts) {
    this.translatedTexts = translatedTexts;
  }

  public Set<TranslationStringVariable> getTranslationStringVariables() {
    return translationStringVariables;
  }

  /**
   * Because of orphanRemoval, Hibernate tracks the collection instance of a loaded string, so to
   * change a managed string's variables you modify the returned set in place.
   */
  public void setTranslationStringVariables(Set<TranslationStringVariable> translationStringVariables) {
    this.translationStringVariables = translationStringVariables;
  }

  public AuditInfo getAuditInfo() {
    return auditInfo;
  }

  public void setAuditInfo(AuditInfo auditInfo) {
    this.auditInfo = auditInfo;
  }

  /**
   * The display name: the text in the set's default locale, or "" when there is none.
   */
  public String getName() {
    // Delegates to the static helper, which works on any set and text collection, not only on this
    // entity's fields.
    return textInDefaultLocale(translationSet, translatedTexts);
  }

  /**
   * Returns "" rather than null in every case where no text is found.
   */
  static String textInDefaultLocale(TranslationSet translationSet, Set<TranslatedText> translatedTexts) {
    // With no set, no default locale or no texts, the name is "".
    if (translationSet == null || translationSet.getDefaultLocale() == null || translatedTexts == null) {
      return "";
    }
    TranslationLocale defaultLocale = translationSet.getDefaultLocale();
    // Texts whose value is null are skipped, so for default locale en and texts {en: null, fr:
    // "Oui"} the result is "". For {en: "Save", fr: "Enregistrer"} it is "Save". Because the texts
    // are a HashSet, if two non-null texts matched the default locale, which one is returned would
    // depend on iteration order.
    return translatedTexts.stream()
        .filter(translatedText -> defaultLocale.equivalentTo(translatedText.getTranslationLocale()))
        .map(TranslatedText::getTranslatedText)
        .filter(text -> text != null)
        .findFirst()
        .orElse("");
  }
}
