// Stand-in for play-services-auth's SignInConfiguration (not among the served artifacts): the
// consumer package name and the Google sign-in options of a sign-in.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInConfiguration {
    private final String consumerPkgName;
    private final GoogleSignInOptions options;

    public SignInConfiguration(String consumerPkgName, GoogleSignInOptions options) {
        this.consumerPkgName = consumerPkgName;
        this.options = options;
    }
}
