/*
 * Gives a Consumer of TranslationString its own injectable type.
 */
package com.torneno.translation.object;

import com.torneno.translation.persistence.TranslationString;

import java.util.function.Consumer;

public interface TranslationStringChangeLogger extends Consumer<TranslationString> {
}
