/*
 * Clickable text span whose action depends on kind. For kind 0 the target is a PaymentFragment and
 * the span opens an email. For any other kind the target is an AlibusActivity and the span opens
 * the URL in the sito_alibus_alt string. The target has to match the kind, or the cast in onClick
 * throws ClassCastException.
 */
package app.bus.ui;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import intents.IntentHelper;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.AlibusActivity;

public final class LinkClickSpan extends ClickableSpan {
    public final int kind;
    public final Object target;

    public LinkClickSpan(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PaymentFragment paymentFragment = (PaymentFragment) this.target;
                String[] recipients = new String[1];
                FragmentActivity activity = paymentFragment.getActivity();
                // The single email recipient comes from the terms_alibus string resource.
                recipients[0] = paymentFragment.getString(R.string.terms_alibus);
                // A true result returns silently. Only a false result shows the long toast.
                if (IntentHelper.sendEmail(activity, recipients, "[GiraNapoli v.183 Android] Alibus")) {
                    return;
                }
                Toast.makeText(paymentFragment.getActivity(), R.string.email_not_sent, Toast.LENGTH_LONG).show();
                return;
            default:
                AlibusActivity alibusActivity = (AlibusActivity) this.target;
                // Unlike the email branch, no result is checked and no toast is shown.
                IntentHelper.openUrl(alibusActivity, alibusActivity.getString(R.string.sito_alibus_alt));
                return;
        }
    }
}
