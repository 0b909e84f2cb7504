/*
 * Constructor order: the id and password pair, the session id, then the theme.
 */
package app.parcel;

/** A request to save a password: the id and password, the session id and the theme. */
public final class RequestHolder {
    public RequestHolder(StringPair password, String sessionId, int theme) {
    }
}
