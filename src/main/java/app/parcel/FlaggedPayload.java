package app.parcel;

/** Options of a sign-in request that can be switched on: whether they are, a challenge and an id. */
public final class FlaggedPayload {
    public final boolean enabled;
    public final byte[] challenge;
    public final String id;

    public FlaggedPayload(boolean enabled, byte[] challenge, String id) {
        this.enabled = enabled;
        this.challenge = challenge;
        this.id = id;
    }
}
