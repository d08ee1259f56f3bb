/*
 * Script function that takes a translation set uuid and returns a map from locale id to the number
 * of translated texts that set holds for each of its enabled locales. Locales with a null or zero
 * count are left out, so an empty map means no enabled locale has any translations. Privilege and
 * not-found errors from the services become runtime exceptions.
 */
package com.torneno.translation.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationSetService;
import com.torneno.translation.persistence.TranslationStringService;

import java.util.HashMap;
import java.util.Map;

public class GetTranslationStringCount extends Function {

  private static final long serialVersionUID = 1L;
  private final transient TranslationSetService translationSetService;
  private final transient TranslationStringService translationStringService;

  public static final String FN_NAME = "getTranslationStringCount";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  public GetTranslationStringCount(TranslationSetService translationSetService, TranslationStringService translationStringService) {
    this.translationSetService = translationSetService;
    this.translationStringService = translationStringService;
    setKeywords(new String[]{"uuid"});
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext session) throws ScriptException {
    check(value, 1, 1);
    String uuid = value[0].toString();
    Map<Long, Long> stringCount = new HashMap<>();
    try {
      TranslationSet translationSet = translationSetService.getByUuid(uuid);
      // Only enabled locales are counted, with one count query per locale.
      for (TranslationLocale locale : translationSet.getEnabledLocales()) {
        Long count = translationStringService.getTranslatedTextCount(translationSet, locale);
        // Counts of null or 0 are skipped, so counts of 5 for locale 1 and 0 for locale 2 give
        // {1=5}.
        if (count != null && count > 0) {
          stringCount.put(locale.getId(), count);
        }
      }
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      // The checked exceptions are wrapped in an unchecked runtime exception that keeps the
      // original cause.
      throw new AppianRuntimeException(e);
    }

    // The session is used to convert the Long-to-Long map into a script value.
    return Value.valueOf(session.getSession(), stringCount);
  }
}
