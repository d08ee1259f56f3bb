/*
 * Mutable bean for a translation string, filled through setters or by copying bean properties by
 * name, and turned into a platform value by toValue. toValue narrows both ids to int, and nests
 * each text and variable as a dictionary in its own list. A null text entry stays null, while a
 * null variable entry throws.
 */
package com.torneno.type.cdt.value;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;

import java.util.List;

/**
 * A translation string as a plain bean. The bean properties carry the entity's names, so values can
 * be copied between the two by property name.
 */
public class TranslationStringDto {
  private Long id;
  private String uuid;
  private String versionUuid;
  private String description;
  private String translatorNotes;
  /**
   * Holds only the set's id, not the set itself.
   */
  private Long translationSetId;
  private List<TranslatedTextDto> translatedText;
  private List<TranslationStringVariableDto> translationStringVariables;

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

  public Long getTranslationSetId() {
    return translationSetId;
  }

  public void setTranslationSetId(Long translationSetId) {
    this.translationSetId = translationSetId;
  }

  public List<TranslatedTextDto> getTranslatedText() {
    return translatedText;
  }

  public void setTranslatedText(List<TranslatedTextDto> translatedText) {
    this.translatedText = translatedText;
  }

  public List<TranslationStringVariableDto> getTranslationStringVariables() {
    return translationStringVariables;
  }

  public void setTranslationStringVariables(List<TranslationStringVariableDto> translationStringVariables) {
    this.translationStringVariables = translationStringVariables;
  }

  /**
   * A dictionary keyed by the property names. A missing list gives an empty list, and a null
   * entry in the texts (a default locale without text) stays null.
   */
  public Value toValue() {
    // A null element stays null in the array. For example, [textA, null] gives [dictionary of
    // textA, null].
    Dictionary[] texts = translatedText == null ? new Dictionary[0]
        : translatedText.stream().map(text -> text == null ? null : text.toDictionary()).toArray(Dictionary[]::new);
    // Unlike the texts, a null variable element throws NullPointerException, because the method
    // reference is called on it.
    Dictionary[] variables = translationStringVariables == null ? new Dictionary[0]
        : translationStringVariables.stream().map(TranslationStringVariableDto::toDictionary).toArray(Dictionary[]::new);
    // Both ids are narrowed with intValue and wrap beyond int range. A null id or set id gives an
    // integer null, not a missing key.
    return new FluentDictionary()
        .put("id", Type.INTEGER.valueOf(id == null ? null : id.intValue()))
        .put("uuid", Type.STRING.valueOf(uuid))
        .put("versionUuid", Type.STRING.valueOf(versionUuid))
        .put("description", Type.STRING.valueOf(description))
        .put("translatorNotes", Type.STRING.valueOf(translatorNotes))
        .put("translationSetId", Type.INTEGER.valueOf(translationSetId == null ? null : translationSetId.intValue()))
        .put("translatedText", Type.LIST_OF_DICTIONARY.valueOf(texts))
        .put("translationStringVariables", Type.LIST_OF_DICTIONARY.valueOf(variables))
        .toValue();
  }
}
