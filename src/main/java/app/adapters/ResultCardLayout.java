/*
 * Frame layout that holds references to the parts of a result card. Callers fill the public
 * fields, because the constructor neither inflates nor looks them up.
 */
package app.adapters;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;

public final class ResultCardLayout extends FrameLayout {
    public CardView cardView;
    public TextView titleView;
    public ImageView logoView;
    public ImageView badgeView;
    public AppCompatRadioButton radioButton;
    public Button actionButton;

    public ResultCardLayout(Context context) {
        super(context);
    }
}
