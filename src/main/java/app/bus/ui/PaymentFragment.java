/*
 * Ticket purchase screen with a quantity counter, a running total, a licence checkbox with a
 * clickable terms phrase and a buy button. On creation it hides the content, shows a progress bar
 * and requests the tariff through PaymentAPI. TicketCallback with kind 0 then stores unitPrice,
 * writes the total and reveals the content. The quantity and buy listeners receive this fragment
 * and use its totalView and unitPrice fields.
 */
package app.bus.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import retrofit2.Call;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse;
import it.velbenor.lab.citybusnapoli.retrofit.PaymentAPI;

public class PaymentFragment extends Fragment {
    /**
     * Holds the purchase controls; it stays invisible until a tariff response passes its checks.
     */
    public LinearLayout content;
    public final String merchantCode;
    public final String payUrl;
    /**
     * Hidden by TicketCallback when the tariff request ends, whether it succeeds or fails.
     */
    public ProgressBar progressBar;
    public TextView totalView;
    /**
     * Price of one ticket, null until TicketCallback parses the tariff. QuantityClickListener
     * multiplies it by the count.
     */
    public Double unitPrice;

    public PaymentFragment() {
        payUrl = "https://pay.velneto.it";
        merchantCode = "YOUR_VELNETO_LICENSE_KEY";
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_payment, viewGroup, false);
        final CheckBox checkBox  = view.findViewById(R.id.checkbox_license);
        ImageButton increaseButton = view.findViewById(R.id.increaseButton);
        ImageButton decreaseButton = view.findViewById(R.id.decreaseButton);
        TextView quantityView = view.findViewById(R.id.quantityTextView);
        totalView = view.findViewById(R.id.total_textview);
        // Direction 0 raises the quantity and 1 lowers it, and both recompute the total text from
        // unitPrice.
        increaseButton.setOnClickListener(new QuantityClickListener(this, quantityView, 0));
        decreaseButton.setOnClickListener(new QuantityClickListener(this, quantityView, 1));
        view.findViewById(R.id.buy_btn).setOnClickListener(new PaymentClickListener(this, checkBox, quantityView));
        LinearLayout linearLayout = view.findViewById(R.id.contentLinearLayout);
        content = linearLayout;
        ProgressBar progressBar = view.findViewById(R.id.loadingProgressBar);
        this.progressBar = progressBar;
        // INVISIBLE keeps the layout's space while the price loads.
        linearLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        TextView acceptLabel = view.findViewById(R.id.accept_label);
        String licenseText = getString(R.string.license_txt);
        licenseText.indexOf(getString(R.string.terms_alibus));
        // Start of the terms phrase inside the licence text, where the span below begins.
        // license_txt must contain the terms_alibus text; otherwise indexOf gives -1 and the span
        // gets a negative start.
        int termsStart = licenseText.indexOf(getString(R.string.terms_alibus));
        getString(R.string.terms_alibus).length();
        // LinkMovementMethod routes taps on the text to the ClickableSpan's onClick, and without
        // it the span would not react.
        acceptLabel.setMovementMethod(LinkMovementMethod.getInstance());
        // SPANNABLE makes getText() return a Spannable, which the next cast relies on. Example:
        // terms at offset 20 with length 12 span 20..32.
        acceptLabel.setText(licenseText, TextView.BufferType.SPANNABLE);
        ((Spannable) acceptLabel.getText()).setSpan(new LinkClickSpan(this, 0), termsStart, termsStart + getString(R.string.terms_alibus).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tariff request with argument 0. enqueue runs it asynchronously and reports back to
        // TicketCallback with kind 0, which handles the PaymentFragment branch.
        Call<ApiResponse> call = PaymentAPI.getApi().getTariff(0);
        progressBar.setVisibility(View.VISIBLE);
        call.enqueue(new TicketCallback(this, getActivity(), 0));
        return view;
    }
}
