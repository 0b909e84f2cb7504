/*
 * A checked exception that carries only a message, with no cause.
 */
package errors;

/**
 * A consent download that failed.
 */
public class FetchException extends Exception {
    public FetchException(String message) {
        super(message);
    }
}
