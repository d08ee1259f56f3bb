package com.torneno.expr.lor.metrics;

/**
 * Records how long translation string references take to create and to hydrate. Times are in
 * seconds.
 */
public interface TranslationStringLiteralObjectReferenceMetricsObserver {

    /**
     * Called by the resolver once per reference built.
     */
    void observeTranslationLorCreationTimes(double responseTimeInSecs);

    /**
     * Called once per text lookup of a known string, before any missing-text error.
     */
    void observeTranslationLorHydrationTimes(double responseTimeInSecs);
}
