/*
 * An AsyncTask that encodes the constructor's content as a QR code in doInBackground and shows the
 * bitmap in onPostExecute on the UI thread. The view's margin becomes the encoder's margin hint,
 * and its dark and light colours paint the set and unset modules. The arguments passed to execute
 * are ignored.
 */
package qr;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

import chtgupta.qrutils.qrview.QRView;

/**
 * Makes the ticket's QR bitmap off the UI thread with ZXing, in the view's colours and margin,
 * and shows it in the view.
 */
public class QrGeneratorTask extends AsyncTask<String, Void, Bitmap> {
    private static final int SIZE = 512;

    private final QRView qrView;
    private final String content;

    public QrGeneratorTask(QRView qrView, String content) {
        this.qrView = qrView;
        this.content = content;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, qrView.margin);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // ZXing scales the code to at least the requested 512 by 512, so the loop below reads
            // the actual size from the matrix.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are laid out row by row at index y * width + x, matching createBitmap
                    // with a stride equal to the width.
                    pixels[y * width + x] = matrix.get(x, y) ? qrView.darkColor : qrView.lightColor;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves the view's current image in place.
        if (bitmap != null) {
            qrView.setQrBitmap(bitmap);
        }
    }
}
