/*
 * Supplies the type name that starts a RangeException message.
 */
package bounds;

/**
 * Something whose value is range-checked; its type names it in the error.
 */
public interface ValueSource {
    String getType();
}
