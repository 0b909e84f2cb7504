// Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException (Firebase Authentication, not
// served), thrown by the local sign-in stand-in.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    /**
     * Only a message; Firebase's constructor also takes an error code.
     */
    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
