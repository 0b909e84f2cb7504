// Stand-in for com.google.android.gms.internal.firebase_auth_api.zzags (a Firebase Authentication
// internal, not served): the identity-provider assertion that a sign-in credential becomes.
package com.google.android.gms.internal.firebase_auth_api;

public class zzags {
    public final String idToken;
    public final String accessToken;
    public final String providerId;
    public final String email;
    public final String secret;
    public final String authCode;
    public final String requestUri;
    public final String pendingToken;
    public final String nonce;

    public zzags(String idToken, String accessToken, String providerId, String email, String secret,
            String authCode, String requestUri, String pendingToken, String nonce) {
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.providerId = providerId;
        this.email = email;
        this.secret = secret;
        this.authCode = authCode;
        this.requestUri = requestUri;
        this.pendingToken = pendingToken;
        this.nonce = nonce;
    }
}
