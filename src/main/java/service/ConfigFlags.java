/*
 * An immutable answer: the pass flag, message and two codes are set once in the constructor and
 * read from public final fields. errorMessage is stored without a null check.
 */
package service;

/** The answer of a Play services check: whether it passed, its message and its codes. */
public final class ConfigFlags {
    public final int statusCode;
    public final int reasonCode;
    public final String errorMessage;
    public final boolean allowed;

    public ConfigFlags(int statusCode, int reasonCode, String errorMessage, boolean allowed) {
        this.statusCode = statusCode;
        this.reasonCode = reasonCode;
        this.errorMessage = errorMessage;
        this.allowed = allowed;
    }
}
