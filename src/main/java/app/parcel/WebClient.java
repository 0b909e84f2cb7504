/*
 * Takes the credential's nine values in one constructor call, from the id through the phone number
 * and finally the public key credential.
 */
package app.parcel;

import android.net.Uri;

import extras.ParcelableExtras;

/**
 * A sign-in credential read from a parcel (ParcelCreator): id, display name, given and family name,
 * profile picture, password, Google id token, phone number and the public key credential; nothing
 * reads them back.
 */
public final class WebClient {
    public WebClient(String id, String displayName, String givenName, String familyName, Uri profilePictureUri,
                     String password, String idToken, String phoneNumber, ParcelableExtras publicKeyCredential) {
    }
}
