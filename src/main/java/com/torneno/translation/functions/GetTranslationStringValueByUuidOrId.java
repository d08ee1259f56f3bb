/*
 * Script function that resolves a translation string's value from either a uuid or a numeric id. A
 * non-empty uuid takes precedence. Otherwise the id is mapped to a uuid through the service under
 * admin privileges. The uuid is then evaluated through a literal translation string reference
 * backed by the data supplier, so resolution follows the same path as literal references.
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
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.core.localization.LiteralTranslationStringReference;
import com.torneno.expr.lor.supplier.TranslationStringDataSupplier;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.translation.persistence.TranslationStringService;

import java.util.Map;

/**
 * This function provides an on-demand way of resolving translated strings.
 */
public class GetTranslationStringValueByUuidOrId extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "getTranslationStringValueByUuidOrId");

  private static final long serialVersionUID = 1L;
  private final transient TranslationStringService translationStringService;
  private final transient TranslationStringDataSupplier translationStringDataSupplier;
  private final transient SecurityEscalator securityEscalator;
  private static final String[] KEYWORDS = { "translationStringUuid", "translationStringId" };

  public GetTranslationStringValueByUuidOrId(TranslationStringService translationStringService,
                                             TranslationStringDataSupplier translationStringDataSupplier,
                                             SecurityEscalator securityEscalator) {
    this.translationStringService = translationStringService;
    this.translationStringDataSupplier = translationStringDataSupplier;
    this.securityEscalator = securityEscalator;
    setKeywords(KEYWORDS);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] values, AppianScriptContext context) throws ScriptException {
    String translationStringUuid = Type.STRING.castStorage(values[0], context);
    if (Strings.isNullOrEmpty(translationStringUuid)) {
      // The id is read as an integer storage value and widened to long to match the service's key
      // type.
      Long translationStringId = (long) Type.INTEGER.castStorage(values[1], context);
      // Only the id-to-uuid lookup runs as admin. The reference evaluation below runs outside this
      // escalation.
      translationStringUuid = securityEscalator.runAsAdmin(() -> {
        Map<Long, String> uuidMap = translationStringService.getUuidsFromIds(new Long[] { translationStringId });
        // Map.get returns null for an id with no match, and that null uuid is passed to the
        // reference as it is.
        return uuidMap.get(translationStringId);
      });
    }
    // The first constructor argument is passed as null. Only the uuid and the data supplier
    // identify the string.
    LiteralTranslationStringReference reference = new LiteralTranslationStringReference(null, translationStringUuid,
                                                                                        translationStringDataSupplier);
    return reference.eval(evalPath, context);
  }
}
