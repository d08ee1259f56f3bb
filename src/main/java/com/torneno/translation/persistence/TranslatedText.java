package com.torneno.translation.persistence;

import com.torneno.type.cdt.value.TranslatedTextDto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The text of a translation string in one locale. A row is shared by the live string and by the
 * history versions that hold the same text, so a changed text is saved as a new row.
 */
@Entity
@Table(name = "ts_text")
public class TranslatedText {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  /**
   * The column holds up to 4000 characters and may be null.
   */
  @Column(name = "translated_text", length = 4000)
  private String translatedText;

  /**
   * Fetched together with the text because toCdt reads it. A text always has exactly one locale.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "ts_locale_id", nullable = false)
  private TranslationLocale translationLocale;

  public TranslatedText() {
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getTranslatedText() {
    return translatedText;
  }

  public void setTranslatedText(String translatedText) {
    this.translatedText = translatedText;
  }

  public TranslationLocale getTranslationLocale() {
    return translationLocale;
  }

  public void setTranslationLocale(TranslationLocale translationLocale) {
    this.translationLocale = translationLocale;
  }

  /**
   * Maps the entity to a transfer object. A text without a locale gives a null locale instead of
   * throwing.
   */
  public TranslatedTextDto toCdt() {
    TranslatedTextDto translatedTextDto = new TranslatedTextDto();
    translatedTextDto.setId(getId());
    translatedTextDto.setTranslatedText(getTranslatedText());
    translatedTextDto.setLocale(getTranslationLocale() == null ? null : getTranslationLocale().toCdt());
    return translatedTextDto;
  }
}
