// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidUserException (Firebase Authentication, not
// served), thrown by the local sign-in stand-in.
package com.google.firebase.auth;

/**
 * Takes only a message, where Firebase Authentication's constructor also takes an error code
 * first.
 */
public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
