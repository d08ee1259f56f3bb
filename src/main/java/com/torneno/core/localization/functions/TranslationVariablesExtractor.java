package com.torneno.core.localization.functions;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the {name} variables of a translation text. A backslash escapes the next character, so
 * "\{" and "\}" are literal braces and never open or close a variable.
 */
public final class TranslationVariablesExtractor {

    private static final char ESCAPE = '\\';
    private static final char OPEN = '{';
    private static final char CLOSE = '}';

    private TranslationVariablesExtractor() {
    }

    /**
     * Returns the variable names in order of first appearance, each once. Empty braces and a
     * variable left open at the end of the text are not counted; null text gives an empty set.
     */
    public static Set<String> extractDynamicVariablesFromString(String text) {
        Set<String> variables = new LinkedHashSet<>();
        if (text == null) {
            return variables;
        }
        int openIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == ESCAPE) {
                // Skips the escaped character; inside a variable it stays in the name, so "{a\}b}"
                // gives "a\}b".
                i++;
            } else if (ch == OPEN && openIndex < 0) {
                // A second open brace while one is already open becomes part of the name: "{a{b}"
                // gives "a{b".
                openIndex = i;
            } else if (ch == CLOSE && openIndex >= 0) {
                // "{}" closes the variable without adding anything.
                if (i > openIndex + 1) {
                    variables.add(text.substring(openIndex + 1, i));
                }
                openIndex = -1;
            }
        }
        return variables;
    }
}
