/*
 * Rewrites missing-reference results from inspection so that a reference to a translation string
 * points to the translation set that owns it. The base class drives the rewrite, and this class
 * supplies the type to match, the replacement type and the uuid lookup.
 */
package com.torneno.translation.ix.analysis;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.ix.analysis.AbstractInspectMissingRefResultTransformer;
import com.torneno.ix.analysis.InspectMissingRefResultTransformer;
import com.torneno.translation.persistence.TranslationStringService;

public class ReplaceTranslationStringWithSetInInspectResults extends AbstractInspectMissingRefResultTransformer
    implements InspectMissingRefResultTransformer {

  private final TranslationStringService translationStringService;

  public ReplaceTranslationStringWithSetInInspectResults(TranslationStringService translationStringService) {
    this.translationStringService = translationStringService;
  }

  /**
   * Looks the string up by its uuid and returns its parent set's uuid; any exception from the
   * lookup propagates to the caller.
   */
  protected String getNewUuid(String existingUuid) throws Exception {
    return translationStringService.getByUuid(existingUuid).getTranslationSetUuid();
  }

  protected Type<?> getNewType() {
    return Type.TRANSLATION_SET_DESIGN_OBJECT;
  }

  public Value transformMissingRef(Value missingRefValue) {
    return super.transformMissingRefForType(missingRefValue, Type.TRANSLATION_STRING_DESIGN_OBJECT);
  }
}
