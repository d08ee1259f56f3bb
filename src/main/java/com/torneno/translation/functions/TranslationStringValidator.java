/*
 * Checks translation text syntax in one left-to-right scan that tracks whether a brace variable is
 * open. Each closed variable's content goes to isValidVariable for a blank check, an optional
 * length check and a character pattern check.
 */
package com.torneno.translation.functions;

import com.torneno.core.expr.portable.string.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TranslationStringValidator {
	private static final char escape = '\\';
	private static final char open = '{';
	private static final char close = '}';
	private static final String regex = "^[^!@#\\$%^&*=+`~\\[\\]{}\\(\\)|\\\\/'\"\";:<>.,_ ?-]*$";
	private static final Pattern pattern = Pattern.compile(regex);
	private static final Integer MAX_VARIABLE_SIZE = 255;

	private TranslationStringValidator() {
	}

	/**
	 * A backslash may only escape a backslash or a brace and is not allowed inside a variable;
	 * every {variable} must be closed and hold a valid variable name.
	 */
	public static boolean isValidString(String text, boolean checkVariableMaxLength) {
		boolean isOpen = false;
		int openIndex = -1;

		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);

			// A backslash anywhere inside an open variable rejects the text at once.
			if (escape == ch && isOpen) {
				return false;
			}
			if (escape == ch) {
				if (i + 1 == text.length() || (text.charAt(i + 1) != escape
				&& text.charAt(i + 1) != open
				&& text.charAt(i + 1) != close)) {
					return false;
				}
				// Skips the escaped character, so an escaped brace neither opens nor closes a
				// variable. The text \{x is therefore accepted as plain text.
				i++;
			} else if (open == ch && !isOpen) {
				isOpen = true;
				openIndex = i;
			} else if (close == ch && isOpen) {
				// A second { while a variable is open matches no branch and stays inside the
				// variable, where the pattern rejects it, so {a{b} fails.
				if (!isValidVariable(text.substring(openIndex + 1, i), checkVariableMaxLength)) {
					return false;
				}
				isOpen = false;
			} else if (close == ch) {
				return false;
			}
		}

		// Text ending with a variable still open, such as Hi {name, is rejected here.
		return !isOpen;
	}

	public static boolean isValidVariable(String variable, boolean checkVariableMaxLength) {

		if (checkVariableMaxLength && variable.length() > MAX_VARIABLE_SIZE) {
			return false;
		} else if (Strings.isBlank(variable)) {
			return false;
		}
		Matcher matcher = pattern.matcher(variable);
		return matcher.matches();
	}
}
