/*
 * Unchecked error with a message such as "month 13 is out of range [1, 12]", built from the type
 * name, the value and both bounds.
 */
package bounds;

/**
 * A value outside its allowed range.
 */
public class RangeException extends RuntimeException {

    public RangeException(String type, int value, int min, int max) {
        super(type + " " + value + " is out of range [" + min + ", " + max + "]");
    }
}
