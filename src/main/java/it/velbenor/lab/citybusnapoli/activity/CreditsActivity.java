/*
 * Shows the credits page with four cards, each opening its own action through one listener type.
 * The cards and their number codes are art 0, credits 1, about 2 and privacy 3.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import it.velbenor.lab.citybusnapoli.R;

public class CreditsActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credits_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is set on both the action bar and the collapsing layout, because the
        // collapsing layout draws its own title over the toolbar.
        getSupportActionBar().setTitle(R.string.credits_title);

        CollapsingToolbarLayout ctLayout = findViewById(R.id.collapsing);
        ctLayout.setTitle(getString(R.string.credits_title));

        CardView artView   = findViewById(R.id.artistCard);
        CardView creditsView   = findViewById(R.id.creditsCard);
        CardView aboutView   = findViewById(R.id.aboutCard);
        CardView privacyView   = findViewById(R.id.privacyCard);

        assert aboutView != null;
        // The asserts are checked only when assertions are enabled. Otherwise a missing card fails
        // here with a NullPointerException.
        aboutView.setOnClickListener(new CreditsClickListener(this, 2));

        assert privacyView != null;
        privacyView.setOnClickListener(new CreditsClickListener(this, 3));

        assert creditsView != null;
        creditsView.setOnClickListener(new CreditsClickListener(this, 1));

        assert artView != null;
        artView.setOnClickListener(new CreditsClickListener(this, 0));
    }
}
