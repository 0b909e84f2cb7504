// Stand-in for chtgupta's QRView (qrutils), a QR-code view that no registry serves.
// Only the members the app sets: the content, the margin, the two colours and the listener.
// The bitmap itself is made by the app's qr.QrGeneratorTask with ZXing core.
package chtgupta.qrutils.qrview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class QRView extends ImageView {

    /** Told when the QR bitmap has been drawn. */
    public interface OnQrGeneratedListener {
        void onQrGenerated(QRView view, Bitmap bitmap);
    }

    /** Content to encode. */
    public String content;
    /** Quiet-zone margin, in modules. */
    public int margin = 4;
    /** Colour of the dark modules. */
    public int darkColor = 0xFF000000;
    /** Background colour. */
    public int lightColor = 0xFFFFFFFF;
    /** Listener told when the bitmap is shown; may be null. */
    public OnQrGeneratedListener listener;

    public QRView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the quiet-zone margin, in modules. */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    /** Shows the generated QR bitmap and tells the listener. */
    public void setQrBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        if (listener != null) {
            listener.onQrGenerated(this, bitmap);
        }
    }
}
