/*
 * Plain holder pairing a card view with the label shown on it.
 */
package app.adapters;

import android.widget.TextView;

import androidx.cardview.widget.CardView;

public final class CardTextHolder {
    public CardView cardView;
    public TextView labelView;
}
