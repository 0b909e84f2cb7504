/*
 * Maps 1 to "As" and 2 to "Di"; every other code, 0 and negatives included, gives "As+Di".
 */
package strings;

/**
 * Names a line direction code for the log: 1 ascending, 2 descending, 3 both.
 */
public final class StringHelper {
    private StringHelper() {
    }

    public static String describe(int direction) {
        switch (direction) {
            case 1:
                return "As";
            case 2:
                return "Di";
            default:
                return "As+Di";
        }
    }
}
