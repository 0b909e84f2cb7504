// Stand-in for com.google.firebase.auth.UserProfileChangeRequest (Firebase Authentication, not
// served): a display-name change for FirebaseUser.updateProfile.
package com.google.firebase.auth;

/**
 * Holds only a display name; Firebase's request also carries a photo URI.
 */
public class UserProfileChangeRequest {
    private final String displayName;

    private UserProfileChangeRequest(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static class Builder {
        private String displayName;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName);
        }
    }
}
