package com.torneno.expr.lor;

/**
 * Tells whether translation sets are available as design objects; read on every call, so a flag
 * change applies without rebuilding the beans that hold it.
 */
@FunctionalInterface
public interface TranslationSetFeatureToggle {

    /**
     * When false, the resolver returns null instead of a reference.
     */
    boolean isEnabled();
}
