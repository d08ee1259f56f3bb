package com.torneno.core.localization;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.LiteralObjectReference;
import com.torneno.expr.lor.supplier.TranslationStringDataSupplier;

/**
 * A reference to a translation string, such as 'translation!{setUuid}Set.{stringUuid}Hello'. It
 * evaluates to the string's text in the current user's locale.
 */
public class LiteralTranslationStringReference extends LiteralObjectReference {
    private static final long serialVersionUID = 1L;

    private final String referenceText;
    private final String uuid;
    /**
     * Not serialized, so a deserialized copy holds a null supplier; on it only the null-uuid paths
     * of eval and asStoredForm return without touching the supplier.
     */
    private final transient TranslationStringDataSupplier translationStringDataSupplier;

    /**
     * @param referenceText the reference as written, or null when it is built from a uuid alone
     */
    public LiteralTranslationStringReference(String referenceText, String uuid,
                                             TranslationStringDataSupplier translationStringDataSupplier) {
        this.referenceText = referenceText;
        this.uuid = uuid;
        this.translationStringDataSupplier = translationStringDataSupplier;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The form kept in stored expressions, 'translation!{stringUuid}', or null when the uuid names
     * no translation string.
     */
    public String asStoredForm() {
        if (uuid == null || !translationStringDataSupplier.checkIfTranslationStringExists(uuid)) {
            return null;
        }
        // For uuid u and domain name d this gives 'd!{u}', with the single quotes included.
        return "'" + Domain.TS.getOriginalDomainName() + "!{" + uuid + "}'";
    }

    /**
     * The text in the user's locale, falling back to the set's default locale; "" when the uuid is
     * null or unknown.
     */
    public Value eval(EvalPath evalPath, AppianScriptContext context) throws ScriptException {
        if (uuid == null) {
            // The empty result is a string value, not a null value.
            return Type.STRING.valueOf("");
        }
        // The locale is resolved on every evaluation, so the same tree gives each user the text in
        // their own locale.
        return Type.STRING.valueOf(translationStringDataSupplier.getTranslatedTextByUuidAndLocale(uuid,
                translationStringDataSupplier.getCurrentUserLocale(context)));
    }

    @Override
    public String toString() {
        // String.valueOf turns a null stored form into the text "null", so this never returns
        // null.
        return referenceText != null ? referenceText : String.valueOf(asStoredForm());
    }
}
