package app.parcel;

import android.net.Uri;

import extras.ParcelableExtras;

/**
 * A sign-in credential: id, display name, given and family name, profile picture, password, Google
 * id token, phone number and the public key credential.
 */
public final class WebClient {
    public final String id;
    public final String displayName;
    public final String givenName;
    public final String familyName;
    public final Uri profilePictureUri;
    public final String password;
    public final String idToken;
    public final String phoneNumber;
    public final ParcelableExtras publicKeyCredential;

    public WebClient(String id, String displayName, String givenName, String familyName, Uri profilePictureUri,
                     String password, String idToken, String phoneNumber, ParcelableExtras publicKeyCredential) {
        this.id = id;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.profilePictureUri = profilePictureUri;
        this.password = password;
        this.idToken = idToken;
        this.phoneNumber = phoneNumber;
        this.publicKeyCredential = publicKeyCredential;
    }
}
