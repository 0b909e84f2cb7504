/*
 * Splits text into alternating runs of ASCII digits and other characters, one run per nextToken
 * call.
 */
package it.lumilab.utils;

/**
 * Text helpers for the natural order of line names.
 */
public class StringUtils {

    public static boolean isNumericChar(char ch) {
        return ch >= '0' && ch <= '9';
    }

    /**
     * The longest run of digits, or of non-digits, that starts at index in text (whose length is
     * length). Never empty while index < length.
     */
    public static String nextToken(int length, int index, String text) {
        boolean numeric = isNumericChar(text.charAt(index));
        int end = index + 1;
        // The loop extends while each character is a digit exactly when the first one is: "12ab"
        // gives "12" from index 0 and "ab" from index 2. index must be below length, or charAt
        // throws.
        while (end < length && isNumericChar(text.charAt(end)) == numeric) {
            end++;
        }
        return text.substring(index, end);
    }
}
