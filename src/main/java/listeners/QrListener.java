/*
 * Only logs the size of the generated QR bitmap together with the kind, for example "QR 27:
 * 300x300"; the bitmap is neither kept nor changed.
 */
package listeners;

import android.graphics.Bitmap;
import android.util.Log;

import chtgupta.qrutils.qrview.QRView;

/** Listener of the ticket's QR view (kind 27): logs that the QR code is shown. */
public final class QrListener implements QRView.OnQrGeneratedListener {
    public final int kind;

    public QrListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onQrGenerated(QRView view, Bitmap bitmap) {
        Log.d("QrListener", "QR " + kind + ": " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
