/*
 * Shows the user's tickets on tabbed pages: a TicketsPagerAdapter supplies the pages to a
 * ViewPager, and a TabLayout is linked to that pager. The options menu offers a Firebase sign-out
 * that also closes the screen. When a result for request code 901 arrives, a paid result shows a
 * success dialog, rebuilds the adapter and switches to the second tab. A failed result only shows
 * an error dialog.
 */
package it.velbenor.lab.citybusnapoli.activity;

import app.adapters.TicketsPagerAdapter;
import app.payment.PaymentSession;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import it.lumilab.utils.DialogUtils;
import it.velbenor.lab.citybusnapoli.R;

public class TicketsTabActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating del layout
        setContentView(R.layout.activity_tickets_tab);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show back arrow as toolbar indicator
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter gets this activity's fragment manager, so its pages are fragments tied to
        // this activity's lifecycle.
        TicketsPagerAdapter ticketsPagerAdapter =
                new TicketsPagerAdapter(this, getSupportFragmentManager());

        // Imposto l'adapter e, quindi, le pagine
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(ticketsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        // setupWithViewPager builds one tab per adapter page, using the adapter's page titles, and
        // keeps tab selection and swiping in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_actions, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // After signing out and finishing, the call still falls through to super, so this branch
        // does not itself report the item as handled.
        if (item.getItemId() == R.id.action_log_out) {
            FirebaseAuth.getInstance().signOut();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("VELNETO", "ACTIVITY onActivityResult");
        // Check which request we're responding to
        if (requestCode == 901) {
            // The empty default keeps the log line below readable when the intent is null or has
            // no result extra.
            String message = "";
            if (data != null && data.hasExtra("result")) {
                message = data.getStringExtra("result");
            }
            Log.d("VELNETO", "result:" + resultCode + " " + message);

            // Any other result code, such as a cancel, leaves the screen unchanged and shows no
            // dialog.
            if (resultCode == PaymentSession.RESULT_PAID) {
                //aggiorno lista biglietti

                DialogUtils.showAlertDialog(this, getString(R.string.success_message),
                        getString(R.string.payment_success),
                        null, false);
                // Setting a new adapter makes the ViewPager discard its current pages and build
                // new ones, so the tabs reflect the completed purchase.
                TicketsPagerAdapter ticketsPagerAdapter =
                        new TicketsPagerAdapter(this, getSupportFragmentManager());

                // Imposto l'adapter e, quindi, le pagine
                ViewPager viewPager = findViewById(R.id.viewpager);
                viewPager.setAdapter(ticketsPagerAdapter);

                TabLayout tabLayout = findViewById(R.id.sliding_tabs);
                // The tabs must be linked again because setupWithViewPager takes its tabs from the
                // adapter present when it is called.
                tabLayout.setupWithViewPager(viewPager);
                viewPager.setCurrentItem(1);//carico il tab relativo ai biglietti acquistati

            } else if (resultCode == PaymentSession.RESULT_FAILED) {
                DialogUtils.showAlertDialog(this, getString(R.string.error_message),
                        getString(R.string.payment_error),
                        null, false);
            }
        }
    }
}
