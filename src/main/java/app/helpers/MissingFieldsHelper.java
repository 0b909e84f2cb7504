/*
 * Builds one string from a prefix and an int.
 */
package app.helpers;

/**
 * String joins that the callers build in one call.
 */
public final class MissingFieldsHelper {
    private MissingFieldsHelper() {
    }

    /**
     * prefix followed by value, for example "stato = 1 AND classe = " and 2.
     */
    public static String concat(int value, String prefix) {
        // Java string concatenation applies: a null prefix gives "null" before the digits, and -3
        // appears as "-3".
        return prefix + value;
    }
}
