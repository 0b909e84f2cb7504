/*
 * A binder interface with a single send method. RemoteReceiverProxy writes DESCRIPTOR as the
 * interface token before each call.
 */
package receiver;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/** The binder interface of a result receiver that lives in another process. */
public interface IRemoteReceiver extends IInterface {
    String DESCRIPTOR = "android.support.v4.os.IResultReceiver";

    void send(int resultCode, Bundle resultData) throws RemoteException;
}
