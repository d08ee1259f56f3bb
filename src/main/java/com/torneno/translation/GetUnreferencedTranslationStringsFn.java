package com.torneno.translation;

import java.util.Set;
import java.util.function.Function;

/**
 * Interface for implementations of getting unreferenced translation strings.
 */
public interface GetUnreferencedTranslationStringsFn extends Function<Set<String>, Set<String>> {}
