package app.bus.ui;

import android.view.View;
import android.widget.TextView;

import cmp.util.CmpUtils;
import it.velbenor.lab.citybusnapoli.R;

/**
 * Steps the ticket quantity. Direction 0 adds one and any other value removes one. The count stays
 * within 1..99 and the total is recomputed each time.
 */
public final class QuantityClickListener implements View.OnClickListener {
    public final int direction;
    public final PaymentFragment fragment;
    public final TextView quantityView;

    public QuantityClickListener(PaymentFragment paymentFragment, TextView textView, int i) {
        this.direction = i;
        this.fragment = paymentFragment;
        this.quantityView = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PaymentFragment fragment = this.fragment;
        TextView quantityView = this.quantityView;
        switch (this.direction) {
            case 0:
                // The text must hold a plain integer, or parseInt throws.
                int iParseInt = Integer.parseInt(quantityView.getText().toString());
                Integer num = iParseInt;
                // At 99 the count stays the same, but the total is still redrawn.
                if (iParseInt < 99) {
                    num = iParseInt + 1;
                }
                quantityView.setText(num.toString());
                TextView textView = fragment.totalView;
                // unitPrice must already be set by the price response. Example: 1.10 × 3 gives
                // about 3.30 before formatting.
                textView.setText(fragment.getString(R.string.total_txt, CmpUtils.formatNumber(Double.valueOf(fragment.unitPrice.doubleValue() * num.intValue()))));
                break;
            default:
                int iParseInt2 = Integer.parseInt(quantityView.getText().toString());
                Integer num2 = iParseInt2;
                // At 1 the count stays the same, so the quantity never drops below one.
                if (iParseInt2 > 1) {
                    num2 = iParseInt2 - 1;
                }
                quantityView.setText(num2.toString());
                TextView textView2 = fragment.totalView;
                textView2.setText(fragment.getString(R.string.total_txt, CmpUtils.formatNumber(Double.valueOf(fragment.unitPrice.doubleValue() * num2.intValue()))));
                break;
        }
    }
}
