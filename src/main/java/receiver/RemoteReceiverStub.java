/*
 * Holds the transaction code that RemoteReceiverProxy reads on every send; the class cannot be
 * instantiated.
 */
package receiver;

/** The binder transaction codes of IRemoteReceiver. */
public final class RemoteReceiverStub {
    /** The code of send. */
    public static int code = 1;

    private RemoteReceiverStub() {
    }
}
