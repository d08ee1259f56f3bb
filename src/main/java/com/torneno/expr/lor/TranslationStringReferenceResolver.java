package com.torneno.expr.lor;

import com.torneno.core.expr.monitoring.ExpressionsMonitor;
import com.torneno.core.localization.LiteralTranslationStringReference;
import com.torneno.expr.lor.metrics.TranslationStringLiteralObjectReferenceMetricsObserver;
import com.torneno.expr.lor.supplier.TranslationStringDataSupplier;

/**
 * Turns translation string uuids into references that read their text through the data supplier,
 * while translation sets are enabled.
 */
public class TranslationStringReferenceResolver {
    private final TranslationSetFeatureToggle translationSetFeatureToggle;
    private final TranslationStringDataSupplier translationStringDataSupplier;
    private final TranslationStringLiteralObjectReferenceMetricsObserver translationStringLiteralObjectReferenceMetricsObserver;

    public TranslationStringReferenceResolver(TranslationSetFeatureToggle translationSetFeatureToggle,
                                              TranslationStringDataSupplier translationStringDataSupplier,
                                              TranslationStringLiteralObjectReferenceMetricsObserver translationStringLiteralObjectReferenceMetricsObserver) {
        this.translationSetFeatureToggle = translationSetFeatureToggle;
        this.translationStringDataSupplier = translationStringDataSupplier;
        this.translationStringLiteralObjectReferenceMetricsObserver = translationStringLiteralObjectReferenceMetricsObserver;
    }

    /**
     * Returns null while the translation-set toggle is off. Otherwise the reference is created and
     * its creation time observed; an unknown uuid still gives a reference, which has no stored form.
     */
    public LiteralTranslationStringReference resolve(String translationStringUuid) {
        // Read on each call: turning the toggle off stops new references, while references already
        // built keep working.
        if (!translationSetFeatureToggle.isEnabled()) {
            return null;
        }
        // The timing covers construction only; the supplier is not called until the reference is
        // evaluated or printed.
        long startNanos = System.nanoTime();
        // No reference text, so toString prints the stored form, or "null" for an unknown uuid.
        LiteralTranslationStringReference reference = new LiteralTranslationStringReference(null, translationStringUuid,
                translationStringDataSupplier);
        translationStringLiteralObjectReferenceMetricsObserver.observeTranslationLorCreationTimes(
                ExpressionsMonitor.elapsedInSecondsSinceNanoStart(startNanos));
        return reference;
    }
}
