// Stand-in for com.google.firebase.auth.FirebaseAuthException (Firebase Authentication, not
// served): a refusal of the local sign-in stand-in, with Firebase's error code.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
