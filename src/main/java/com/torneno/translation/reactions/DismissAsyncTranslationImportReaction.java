/*
 * Reaction function, registered under a fixed key, that marks one async translation import as
 * dismissed by the user. It reads the import id from its single argument, loads the record through
 * the service, sets the dismissed flag and saves it back.
 */
package com.torneno.translation.reactions;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.translation.persistence.TranslationAsyncImport;
import com.torneno.translation.persistence.TranslationAsyncImportService;
import com.google.common.base.Preconditions;

import org.apache.log4j.Logger;

public class DismissAsyncTranslationImportReaction implements ReactionFunction {

    private static final Logger LOG = Logger.getLogger(DismissAsyncTranslationImportReaction.class);
    private static final String DISMISS_ASYNC_TRANSLATION_IMPORT_REACTION = "dismiss_async_translation_import_reaction";
    private static final int ARGUMENTS_LENGTH = 1;
    private static final int ID_IDX = 0;

    private final TranslationAsyncImportService translationAsyncImportService;


    public DismissAsyncTranslationImportReaction(final TranslationAsyncImportService translationAsyncImportService) {
        this.translationAsyncImportService = translationAsyncImportService;
    }

    @Override
    public String getKey() {
        return DISMISS_ASYNC_TRANSLATION_IMPORT_REACTION;
    }

    @Override
    public Value activate(Value[] args) {
        // A wrong argument count throws IllegalArgumentException here, outside the try, so it is
        // neither logged nor wrapped.
        Preconditions.checkArgument(args.length == ARGUMENTS_LENGTH);

        // Declared before the try so the error log can show the id; it is still null when reading
        // the argument itself fails.
        Long translationAsyncImportId = null;
        try {
            translationAsyncImportId = args[ID_IDX].longValue();
            TranslationAsyncImport translationAsyncImport = translationAsyncImportService.get(translationAsyncImportId);
            // An id with no stored record is not an error; nothing is updated and the call still
            // returns normally.
            if (translationAsyncImport != null) {
                translationAsyncImport.setUserDismissed(true);
                translationAsyncImportService.update(translationAsyncImport);
            }
        } catch (Exception e) {
            // Any failure from the lookup or the update is logged and rethrown unchecked, so
            // callers never get the empty result on failure.
            LOG.error("Failed to dismiss async translation import for id: " + translationAsyncImportId, e);
            throw new RuntimeException(e);
        }
        return Type.NULL.valueOf(null);
    }
}
