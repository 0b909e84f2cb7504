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
        setSupportActionBar(toolbar);

        // Show back arrow as toolbar indicator
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setTitle relies on setSupportActionBar having run just above.
        getSupportActionBar().setTitle(R.string.support_activity_title);

        // CollapsingToolbar
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.toolbar_layout);

        // Bottoni dei collegamenti alle pagine di supporto
        Button gvmDevService = findViewById(R.id.gvm_developers);
        // Each button passes an option code to SupportOptionClickListener. Codes 0 to 21 are each
        // used exactly once, and the order of the calls does not follow the codes.
        gvmDevService
                .setOnClickListener(
                        new SupportOptionClickListener(this, 10));

        // The remaining buttons are looked up by numeric view id rather than R.id. These must
        // equal the generated ids of the current layout and refer to Button views, or the cast or
        // setOnClickListener fails.
        Button pubClickService = findViewById(R.id.public_clickandride);
        pubClickService
                .setOnClickListener(
                        new SupportOptionClickListener(this, 14));

        ((Button) findViewById(2131361942)).setOnClickListener(new SupportOptionClickListener(this, 15));
        ((Button) findViewById(2131361939)).setOnClickListener(new SupportOptionClickListener(this, 16));
        ((Button) findViewById(2131361941)).setOnClickListener(new SupportOptionClickListener(this, 17));
        ((Button) findViewById(2131361918)).setOnClickListener(new SupportOptionClickListener(this, 18));
        ((Button) findViewById(2131361920)).setOnClickListener(new SupportOptionClickListener(this, 19));
        ((Button) findViewById(2131361921)).setOnClickListener(new SupportOptionClickListener(this, 20));
        ((Button) findViewById(2131361919)).setOnClickListener(new SupportOptionClickListener(this, 21));
        ((Button) findViewById(2131361922)).setOnClickListener(new SupportOptionClickListener(this, 0));
        ((Button) findViewById(2131361932)).setOnClickListener(new SupportOptionClickListener(this, 1));
        ((Button) findViewById(2131361934)).setOnClickListener(new SupportOptionClickListener(this, 2));
        ((Button) findViewById(2131361935)).setOnClickListener(new SupportOptionClickListener(this, 3));
        ((Button) findViewById(2131361933)).setOnClickListener(new SupportOptionClickListener(this, 4));
        ((Button) findViewById(2131361936)).setOnClickListener(new SupportOptionClickListener(this, 5));
        ((Button) findViewById(2131361926)).setOnClickListener(new SupportOptionClickListener(this, 6));
        ((Button) findViewById(2131361928)).setOnClickListener(new SupportOptionClickListener(this, 7));
        ((Button) findViewById(2131361927)).setOnClickListener(new SupportOptionClickListener(this, 8));
        ((Button) findViewById(2131361948)).setOnClickListener(new SupportOptionClickListener(this, 9));
        ((Button) findViewById(2131361950)).setOnClickListener(new SupportOptionClickListener(this, 11));
        ((Button) findViewById(2131361949)).setOnClickListener(new SupportOptionClickListener(this, 12));
        ((Button) findViewById(2131361952)).setOnClickListener(new SupportOptionClickListener(this, 13));
    }
}
