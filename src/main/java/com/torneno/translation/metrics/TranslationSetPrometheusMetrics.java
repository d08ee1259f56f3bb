/*
 * Records translation import durations in a Prometheus histogram that is registered once, when the
 * class loads.
 */
package com.torneno.translation.metrics;

import io.prometheus.client.Histogram;

public class TranslationSetPrometheusMetrics {

    /**
     * Bucket bounds in seconds are 0, 120, 240, 360 and 480, and the client adds a +Inf bucket. A
     * 150-second import is counted in the 240 bucket and in every bucket above it.
     */
    private static final double[] TRANSLATION_IMPORT_TIME_BUCKETS = new double[] { 0, 2 * 60, 4 * 60, 6 * 60, 8 * 60 };
    private static final String APPIAN_NAMESPACE = "appian";
    private static final String TRANSLATION_SET_SUBSYSTEM = "translationset";

    private static final Histogram translationImportTimes = Histogram.build()
        .namespace(APPIAN_NAMESPACE)
        .subsystem(TRANSLATION_SET_SUBSYSTEM)
        .buckets(TRANSLATION_IMPORT_TIME_BUCKETS)
        .name("translation_import_time_experimental")
        .help("Time taken in seconds for translation import")
        .register();

    public void observeTranslationImportTime(double responseTimeInSecs) {
        translationImportTimes.observe(responseTimeInSecs);
    }

}
