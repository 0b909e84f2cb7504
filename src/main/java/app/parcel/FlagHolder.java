/*
 * Takes only the on or off switch when constructed.
 */
package app.parcel;

/** Options of a sign-in request that are only switched on or off. */
public final class FlagHolder {
    public FlagHolder(boolean enabled) {
    }
}
