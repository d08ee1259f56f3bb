/*
 * Records how long translation literal-object-reference creation and hydration take, in seconds,
 * in two Prometheus histograms. Both histograms are static and are registered with the default
 * registry when the class is first initialised, so every instance of this class feeds the same two
 * series.
 */
package com.torneno.expr.lor.metrics;

import io.prometheus.client.Histogram;

public class TranslationStringLiteralObjectReferenceMetricsObserverImpl implements TranslationStringLiteralObjectReferenceMetricsObserver {

    /**
     * These are bucket upper bounds in seconds, and Prometheus buckets are cumulative: a 0.3 s
     * observation counts toward the 0.5, 1.0 and implicit +Inf buckets, while anything above 1.0
     * counts only toward +Inf.
     */
    private static final double[] CREATION_TIME_BUCKETS = {0.01, .1, .5, 1.0};
    private static final double[] HYDRATION_TIME_BUCKETS = {0.01, .1, .5, 1.0};
    private static final String APPIAN_NAMESPACE = "appian";
    private static final String TRANSLATION_SET_SUBSYSTEM = "translationset";

    private static final Histogram translationLorCreationTimes =
        Histogram.build()
            .namespace(APPIAN_NAMESPACE)
            .subsystem(TRANSLATION_SET_SUBSYSTEM)
            .buckets(CREATION_TIME_BUCKETS)
            .name("literal_translation_string_creation_time_experimental")
            .help("Execution time in seconds for translation lor creation")
            .register();

    private static final Histogram translationLorHydrationTimes =
        Histogram.build()
            .namespace(APPIAN_NAMESPACE)
            .subsystem(TRANSLATION_SET_SUBSYSTEM)
            .buckets(HYDRATION_TIME_BUCKETS)
            .name("literal_translation_string_hydration_time_experimental")
            .help("Execution time in seconds for translation lor hydration")
            .register();

    public void observeTranslationLorCreationTimes(double responseTimeInSecs) {
        translationLorCreationTimes.observe(responseTimeInSecs);
    }

    @Override
    public void observeTranslationLorHydrationTimes(double responseTimeInSecs) {
        translationLorHydrationTimes.observe(responseTimeInSecs);
    }
}
