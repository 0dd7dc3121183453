package com.dalrolio.capital.util;

/**
 * Fixed-width text helpers for wire formats and logs.
 */
public abstract class StringUtils {

    /**
     * Prefixes zeros up to the given length, e.g. ("42", 5) gives "00042"; longer text is returned
     * as is.
     */
    public static String padWithZeros(String str, int length) {
        // length must not be negative, since StringBuilder throws for a negative capacity; a null
        // str throws NullPointerException.
        StringBuilder sb = new StringBuilder(length);
        for (int i = str.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(str).toString();
    }

    /**
     * Same as padWithZeros.
     */
    public static String addLeadingZeros(String str, int length) {
        return padWithZeros(str, length);
    }

    /**
     * Appends spaces up to the given length, e.g. ("ab", 4) gives "ab  "; longer text is returned
     * as is.
     */
    public static String padWithSpaces(String str, int length) {
        // A null str is appended as the four letters null.
        StringBuilder sb = new StringBuilder(length).append(str);
        while (sb.length() < length) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * True when the text holds at least one character other than whitespace.
     */
    public static boolean notEmpty(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * True when the text is non-empty and all decimal digits.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) return false;
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts digits of other scripts; signs, points and spaces
            // fail.
            if (!Character.isDigit(str.charAt(i))) return false;
        }
        return true;
    }

    public static String join(String separator, Iterable<?> values) {
        StringBuilder sb = new StringBuilder();
        String sep = "";
        // No separator goes before the first value; an empty iterable gives empty text, and null
        // values print as null.
        for (Object value : values) {
            sb.append(sep).append(value);
            sep = separator;
        }
        return sb.toString();
    }
}
