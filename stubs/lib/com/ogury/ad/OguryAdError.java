// Stand-in for the Ogury ad SDK (not served by any registry): the error handed to ad listeners.
package com.ogury.ad;

public class OguryAdError {
    public enum Type { LOAD_ERROR, SHOW_ERROR }

    private final Type type;
    private final int code;
    private final String message;

    public OguryAdError(Type type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
