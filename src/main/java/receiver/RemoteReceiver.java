/*
 * A Parcelable wrapper around an IRemoteReceiver. send forwards a result code and Bundle to the
 * held receiver. writeToParcel writes only the receiver's binder, or null when none is set, so
 * nothing else of this object crosses the parcel.
 */
package receiver;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiParcelCreator;

/** A result receiver passed between processes: results sent to it go to its remote receiver. */
public final class RemoteReceiver implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ApiParcelCreator(27);

    public IRemoteReceiver receiver;

    public void send(int resultCode, Bundle resultData) {
        // With no receiver, the result is dropped without error.
        if (receiver != null) {
            try {
                receiver.send(resultCode, resultData);
            } catch (RemoteException e) {
                // The other process is gone; the result has no one to go to.
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStrongBinder(receiver == null ? null : receiver.asBinder());
    }
}
