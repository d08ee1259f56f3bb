/*
 * Script function that takes one source translation set uuid and returns, as a string list, the
 * set uuids that a move may target, as reported by the translation set service. The lookup runs
 * only while the move feature toggle is on. Otherwise the result is an empty list, so callers see
 * no destinations rather than an error.
 */
package com.torneno.translation.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.features.FeatureToggleClient;
import com.torneno.translation.persistence.TranslationSetService;

import java.util.List;

public class GetDestinationTranslationSetUuidsForMove extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "getDestinationTranslationSetUuidsForMove");
  private final transient TranslationSetService translationSetService;
  private static final String[] keywords = {"uuids"};
  private static final long serialVersionUID = 1L;
  private final transient FeatureToggleClient featureToggleClient;
  private static final String MOVE_FEATURE_TOGGLE_NAME = "ae.localization.translation-string-move";

  public GetDestinationTranslationSetUuidsForMove(FeatureToggleClient featureToggleClient, TranslationSetService translationSetService) {
    this.featureToggleClient = featureToggleClient;
    this.translationSetService = translationSetService;
    setKeywords(keywords);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 1, 1);
    // The toggle is read on every evaluation, so a change takes effect on the next call.
    boolean isEnabled = featureToggleClient.isFeatureEnabled(MOVE_FEATURE_TOGGLE_NAME);
    if (isEnabled) {
      String sourceSetUuid = Type.STRING.castStorage(value[0], context);
      List<String> destinationSetUuids = translationSetService.getDestinationTranslationSetUuidsForMove(sourceSetUuid);
      // The service's list order is kept in the returned array.
      return Type.LIST_OF_STRING.valueOf(destinationSetUuids.toArray(new String[0]));
    } else {
      return Type.LIST_OF_STRING.valueOf(new String[0]);
    }
  }
}
