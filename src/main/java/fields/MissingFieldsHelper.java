/*
 * check has an empty body, so calling it does nothing to its argument.
 */
package fields;

/**
 * Takes a value whose only use is to be looked up; it keeps nothing.
 */
public final class MissingFieldsHelper {
    private MissingFieldsHelper() {
    }

    public static void check(Object value) {
    }
}
