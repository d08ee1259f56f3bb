/*
 * Script function that takes a translation set id, finds the latest async import for that set and
 * returns a dictionary with status, showBannerInfo, translationAsyncImportId and fileName. The
 * banner shows only when the user has not dismissed it and either created the import or the import
 * is still in progress. When no import is found, the same four keys are returned: showBannerInfo
 * is false and the other three are null.
 */
package com.torneno.translation.functions;

import com.torneno.core.Constants;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.translation.enums.TranslationAsyncImportStatus;
import com.torneno.translation.persistence.TranslationAsyncImport;
import com.torneno.translation.persistence.TranslationAsyncImportService;

public class GetLatestTranslationAsyncImportInfo extends Function {

  private static final long serialVersionUID = 1L;
  public static final String FN_NAME = "getLatestTranslationAsyncImportInfo";
  public static final Id FN_ID = new Id(Domain.SYS,FN_NAME);
  public transient TranslationAsyncImportService translationAsyncImportService;
  public transient SecurityContextProvider securityContextProvider;


  public GetLatestTranslationAsyncImportInfo(TranslationAsyncImportService translationAsyncImportService, SecurityContextProvider securityContextProvider) {
    setKeywords(new String[]{"translationSetId"});
    this.translationAsyncImportService = translationAsyncImportService;
    this.securityContextProvider = securityContextProvider;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext session) throws ScriptException {
    check(value, 1, 1);

    // The argument is read as a long set id. A null result selects the empty dictionary in
    // buildDictionary.
    TranslationAsyncImport translationAsyncImport = translationAsyncImportService.findLatestValueBySetId(value[0].longValue());

    return Type.DICTIONARY.valueOf(buildDictionary(translationAsyncImport));
  }

  /**
   * The user must be the latest importer or the import is still in progress.
   */
  private boolean checkUserPrivilege(TranslationAsyncImport translationAsyncImport) {
    // Ids are compared as Object with equals, so the match depends on both sides having the same
    // id type.
    Object userId = this.securityContextProvider.get().getUserRef().getId();
    if (userId.equals(translationAsyncImport.getAuditInfo().getCreatedBy().getId())) {
      return true;
    }
    // A user who did not create the import sees the banner only while its status index is an
    // in-progress status.
    return TranslationAsyncImportStatus.isInProgressStatus(translationAsyncImport.getTranslationAsyncImportStatus().getIndex());
  }

  private Dictionary buildDictionary(TranslationAsyncImport translationAsyncImport) {
    String[] keys = new String[]{"status", "showBannerInfo", "translationAsyncImportId", "fileName"};
    if (translationAsyncImport != null) {
      // Because of short-circuiting, a dismissed import skips the privilege check and its security
      // context lookup.
      boolean shouldShowBanner = !translationAsyncImport.isUserDismissed() && checkUserPrivilege(translationAsyncImport);
      return new Dictionary(keys, new Value[]{
              Type.STRING.valueOf(translationAsyncImport.getTranslationAsyncImportStatus().name()),
              Type.getBooleanValue(shouldShowBanner),
              Type.INTEGER.valueOf(translationAsyncImport.getId().intValue()),
              Type.STRING.valueOf(translationAsyncImport.getImportFileName())
      });
    }
    // The values follow the order of keys, so only the showBannerInfo slot is non-null here.
    return new Dictionary(keys, new Value[]{ null, Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE), null, null });
  }
}
