package app.parcel;

/** Options of a sign-in request that are only switched on or off. */
public final class FlagHolder {
    public final boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
