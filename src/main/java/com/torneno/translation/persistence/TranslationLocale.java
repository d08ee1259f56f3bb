/*
 * Maps a locale to a row identified by its language tag, converting to and from java.util.Locale
 * on each access. Two notions of sameness coexist. equals and hashCode compare only the tag, so
 * hash sets of locales behave the same whether or not the rows have ids. equivalentTo prefers ids
 * when both sides have them.
 */
package com.torneno.translation.persistence;

import com.torneno.type.cdt.value.TranslationLocaleDto;

import java.util.Locale;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A locale known to the translation module, stored by its language tag (for example "en-US").
 */
@Entity
@Table(name = "ts_locale")
public class TranslationLocale {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  /**
   * Unique, so each language tag has at most one row.
   */
  @Column(name = "locale_language_tag", nullable = false, unique = true)
  private String localeLanguageTag;

  public TranslationLocale() {
  }

  public TranslationLocale(Locale locale) {
    setJavaLocale(locale);
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getLocaleLanguageTag() {
    return localeLanguageTag;
  }

  public Locale getJavaLocale() {
    return localeLanguageTag == null ? null : Locale.forLanguageTag(localeLanguageTag);
  }

  /**
   * Stores the tag form, so new Locale("es", "MX") becomes "es-MX" and reads back as an equal
   * Locale; null clears the tag.
   */
  public void setJavaLocale(Locale javaLocale) {
    this.localeLanguageTag = javaLocale == null ? null : javaLocale.toLanguageTag();
  }

  /**
   * Same locale, possibly as another instance: ids decide when both are known, language tags
   * otherwise. Null is never equivalent.
   */
  public boolean equivalentTo(TranslationLocale other) {
    if (other == null) {
      return false;
    }
    // Rows with ids 3 and 4 are not equivalent even if both carry "en-US", though equals calls
    // them equal; an unsaved "en-US" against a saved row 5 with "en-US" falls through to the tag
    // and counts as equivalent.
    if (getId() != null && other.getId() != null) {
      return getId().equals(other.getId());
    }
    return getLocaleLanguageTag() != null && getLocaleLanguageTag().equals(other.getLocaleLanguageTag());
  }

  public TranslationLocaleDto toCdt() {
    TranslationLocaleDto translationLocaleDto = new TranslationLocaleDto();
    translationLocaleDto.setId(getId());
    translationLocaleDto.setLocale(getLocaleLanguageTag());
    return translationLocaleDto;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TranslationLocale)) {
      return false;
    }
    return Objects.equals(getLocaleLanguageTag(), ((TranslationLocale) o).getLocaleLanguageTag());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getLocaleLanguageTag());
  }
}
