package com.torneno.translation.persistence;

/**
 * Row of a projection over a string and one of its texts: the string uuid with the text's id,
 * text and locale. Filled by Hibernate's alias-to-bean transformer.
 */
public class TranslationVariableTransport {
  private Long id;
  private String uuid;
  private String translatedText;
  private TranslationLocale translationLocale;

  /**
   * The alias-to-bean transformer needs this constructor and a setter named after each alias.
   */
  public TranslationVariableTransport() {
  }

  /**
   * id and translationLocale have setters but no getters; the transformer fills them by alias
   * name.
   */
  public void setId(Long id) {
    this.id = id;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getTranslatedText() {
    return translatedText;
  }

  public void setTranslatedText(String translatedText) {
    this.translatedText = translatedText;
  }

  public void setTranslationLocale(TranslationLocale translationLocale) {
    this.translationLocale = translationLocale;
  }
}
