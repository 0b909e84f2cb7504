/*
 * Shows a page with a collapsing toolbar, a description, a visit button, a donate button and a
 * donation sentence in which one phrase is a tappable link. Both buttons and the link use
 * listeners that get this activity plus a number code.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import it.velbenor.lab.citybusnapoli.R;

import app.bus.ui.LinkClickSpan;

public class AlibusActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alibus);

        // Text color for expanded Title in Collapsing Toolbar Layout
        CollapsingToolbarLayout ctLayout = findViewById(R.id.collapsing);
        // A transparent expanded title hides the toolbar title while the header is fully expanded.
        ctLayout.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView alibus = findViewById(R.id.alibusDescription);
        alibus.setText(getText(R.string.alibus_description));

        Button visitButton = findViewById(R.id.visit_button);
        // Code 0 is the visit action. The donate button and the donation link below both use code
        // 1.
        visitButton.setOnClickListener(new AlibusClickListener(this, 0));

        // Below API 23 the visit button is hidden, so its listener never runs there.
        if (Build.VERSION.SDK_INT < 23) {
            visitButton.setVisibility(View.GONE);
        }

        Button donateButton = findViewById(R.id.donate_button);
        donateButton.setOnClickListener(new AlibusClickListener(this, 1));

        String donate = getString(R.string.alibus_donation_long_message);
        // The phrase alibus_donation must occur inside the long message. Otherwise indexOf gives
        // -1, and setSpan rejects the negative start.
        int startIndex = donate.indexOf(getString(R.string.alibus_donation));
        int linkStartIndex = donate.indexOf(getString(R.string.alibus_donation));
        int linkEndIndex = linkStartIndex + getString(R.string.alibus_donation).length();
        TextView donationTv = findViewById(R.id.alibusDonation);
        assert donationTv != null;
        donationTv.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE makes getText() return a Spannable, which the cast on the next line
        // needs.
        donationTv.setText(donate, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) donationTv.getText();
        // The span covers only the phrase. For "Support us: donate now" with the phrase "donate
        // now", it runs from 12 to 22. It can receive taps only because LinkMovementMethod was set
        // above.
        spannable.setSpan(new LinkClickSpan(this, 1), startIndex, linkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
