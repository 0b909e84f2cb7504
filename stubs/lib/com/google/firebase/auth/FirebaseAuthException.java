// Stand-in for com.google.firebase.auth.FirebaseAuthException (Firebase Authentication, not
// served): a refusal of the local sign-in stand-in.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Takes only a message, while Firebase Authentication's constructor takes an error code first and
 * getErrorCode returns it.
 */
public class FirebaseAuthException extends FirebaseException {
    public FirebaseAuthException(String detailMessage) {
        super(detailMessage);
    }
}
