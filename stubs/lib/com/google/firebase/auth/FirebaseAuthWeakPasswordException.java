// Stand-in for com.google.firebase.auth.FirebaseAuthWeakPasswordException (Firebase
// Authentication, not served), thrown by the local sign-in stand-in.
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {
    /**
     * Only a message; Firebase's constructor also takes an error code and a reason.
     */
    public FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
