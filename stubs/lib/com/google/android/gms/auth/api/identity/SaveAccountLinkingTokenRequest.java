// Stand-in for play-services-auth's SaveAccountLinkingTokenRequest (not among the served
// artifacts): the consent intent, the service id, the token type, the scopes, the session id and
// the theme of a request to save an account-linking token.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

import java.util.List;

public final class SaveAccountLinkingTokenRequest {
    private final PendingIntent consentPendingIntent;
    private final String serviceId;
    private final String tokenType;
    private final List<String> scopes;
    private final String sessionId;
    private final int theme;

    public SaveAccountLinkingTokenRequest(PendingIntent consentPendingIntent, String serviceId, String tokenType,
                                          List<String> scopes, String sessionId, int theme) {
        this.consentPendingIntent = consentPendingIntent;
        this.serviceId = serviceId;
        this.tokenType = tokenType;
        this.scopes = scopes;
        this.sessionId = sessionId;
        this.theme = theme;
    }
}
