/*
 * Click handler for the ticket quantity buttons. Direction 0 raises the shown count up to 99, and
 * any other direction lowers it down to 1. Either way the fragment's total text is rewritten as
 * unitPrice times the new count.
 */
package app.bus.ui;

import android.view.View;
import android.widget.TextView;

import cmp.util.CmpUtils;
import it.velbenor.lab.citybusnapoli.R;

public final class QuantityClickListener implements View.OnClickListener {
    public final int direction;
    public final PaymentFragment fragment;
    public final TextView quantityView;

    public QuantityClickListener(PaymentFragment fragment, TextView quantityView, int direction) {
        this.direction = direction;
        this.fragment = fragment;
        this.quantityView = quantityView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PaymentFragment fragment = this.fragment;
        TextView quantityView = this.quantityView;
        switch (this.direction) {
            case 0:
                // The count is parsed from the displayed text, so the view must hold a plain
                // integer. Pressing at 99 keeps 99 and still rewrites the total.
                int shownCount = Integer.parseInt(quantityView.getText().toString());
                Integer newCount = shownCount;
                if (shownCount < 99) {
                    newCount = shownCount + 1;
                }
                quantityView.setText(newCount.toString());
                TextView totalView = fragment.totalView;
                // Example: unitPrice 1.5 and a new count of 3 give 4.5, which
                // CmpUtils.formatNumber formats into total_txt. A null unitPrice would throw
                // NullPointerException on unboxing.
                totalView.setText(fragment.getString(R.string.total_txt, CmpUtils.formatNumber(Double.valueOf(fragment.unitPrice.doubleValue() * newCount.intValue()))));
                break;
            default:
                int countBefore = Integer.parseInt(quantityView.getText().toString());
                Integer reducedCount = countBefore;
                // The count never drops below 1: pressing at 1 keeps 1 and rewrites the same
                // total.
                if (countBefore > 1) {
                    reducedCount = countBefore - 1;
                }
                quantityView.setText(reducedCount.toString());
                TextView totalText = fragment.totalView;
                totalText.setText(fragment.getString(R.string.total_txt, CmpUtils.formatNumber(Double.valueOf(fragment.unitPrice.doubleValue() * reducedCount.intValue()))));
                break;
        }
    }
}
