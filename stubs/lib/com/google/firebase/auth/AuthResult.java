// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication, not served): the
// result of a sign-in or sign-up of the local sign-in stand-in.
package com.google.firebase.auth;

/**
 * Only getUser is declared, while Firebase Authentication's AuthResult also has
 * getAdditionalUserInfo and getCredential.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
