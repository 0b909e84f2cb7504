/*
 * Builds the support screen: it inflates the layout, sets up the toolbar with an up arrow and a
 * title, and then gives each link button its own SupportOptionClickListener, built with this
 * activity and an integer code. The code is the only thing that differs between these listeners,
 * so the action a button triggers is chosen inside SupportOptionClickListener from that number.
 * The codes run from 0 to 21 and each is used exactly once, by one button.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import it.velbenor.lab.citybusnapoli.R;

/**
 * Activity che include un elenco di link/collegamenti verso le varie pagine
 * di informazioni/assistenza.
 */
public class SupportActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating del layout
        setContentView(R.layout.activity_support);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar has to run first, because getSupportActionBar returns null until a
        // toolbar is installed and the next line would then throw.
        setSupportActionBar(toolbar);

        // Show back arrow as toolbar indicator
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.support_activity_title);

        // CollapsingToolbar
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.toolbar_layout);

        // Bottoni dei collegamenti alle pagine di supporto
        Button gvmDevService = findViewById(R.id.gvm_developers);
        // Changing a code changes which action the button runs. If two buttons were given the same
        // code, they would do the same thing.
        gvmDevService
                .setOnClickListener(
                        new SupportOptionClickListener(this, 10));

        Button pubClickService = findViewById(R.id.public_clickandride);
        pubClickService
                .setOnClickListener(
                        new SupportOptionClickListener(this, 14));

        // The rest of the buttons are wired without local variables. If any of these ids were
        // missing from activity_support, findViewById would return null and the chained
        // setOnClickListener would throw during onCreate.
        findViewById(R.id.support_rate_app).setOnClickListener(new SupportOptionClickListener(this, 15));
        findViewById(R.id.support_open_cstp).setOnClickListener(new SupportOptionClickListener(this, 16));
        findViewById(R.id.support_open_trentinord).setOnClickListener(new SupportOptionClickListener(this, 17));
        findViewById(R.id.support_call_rimborsi_polo_fiera).setOnClickListener(new SupportOptionClickListener(this, 18));
        findViewById(R.id.support_mail_abbonamenti_info).setOnClickListener(new SupportOptionClickListener(this, 19));
        findViewById(R.id.support_mail_abbonamenti_reclamo).setOnClickListener(new SupportOptionClickListener(this, 20));
        findViewById(R.id.support_open_default_url).setOnClickListener(new SupportOptionClickListener(this, 21));
        // Codes 0 to 9 and 11 to 13 are assigned below in layout order rather than numeric order.
        // The code is what matters, not the position of the line.
        findViewById(R.id.support_open_info).setOnClickListener(new SupportOptionClickListener(this, 0));
        findViewById(R.id.support_call_rimborsi_ztl).setOnClickListener(new SupportOptionClickListener(this, 1));
        findViewById(R.id.support_mail_info).setOnClickListener(new SupportOptionClickListener(this, 2));
        findViewById(R.id.support_mail_reclamo).setOnClickListener(new SupportOptionClickListener(this, 3));
        findViewById(R.id.support_open_area_riservata).setOnClickListener(new SupportOptionClickListener(this, 4));
        findViewById(R.id.support_open_tornelli).setOnClickListener(new SupportOptionClickListener(this, 5));
        findViewById(R.id.support_call_sosta_disabili).setOnClickListener(new SupportOptionClickListener(this, 6));
        findViewById(R.id.support_mail_metropolitana).setOnClickListener(new SupportOptionClickListener(this, 7));
        findViewById(R.id.support_open_metropolitana).setOnClickListener(new SupportOptionClickListener(this, 8));
        findViewById(R.id.support_call_comune).setOnClickListener(new SupportOptionClickListener(this, 9));
        findViewById(R.id.support_open_help).setOnClickListener(new SupportOptionClickListener(this, 11));
        findViewById(R.id.support_open_anm).setOnClickListener(new SupportOptionClickListener(this, 12));
        findViewById(R.id.support_open_partenze).setOnClickListener(new SupportOptionClickListener(this, 13));
    }
}
