package app.parcel;

/** A request to save a password: the id and password, the session id and the theme. */
public final class RequestHolder {
    public final StringPair password;
    public final String sessionId;
    public final int theme;

    public RequestHolder(StringPair password, String sessionId, int theme) {
        this.password = password;
        this.sessionId = sessionId;
        this.theme = theme;
    }
}
