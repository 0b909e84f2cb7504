/*
 * Constructor order: the enabled switch, then the challenge bytes, then the id.
 */
package app.parcel;

/** Options of a sign-in request that can be switched on: whether they are, a challenge and an id. */
public final class FlaggedPayload {
    public FlaggedPayload(boolean enabled, byte[] challenge, String id) {
    }
}
