/*
 * Shows the news screen as tabs named from topics_notifiche, backed by a ViewPager whose titles
 * come from topics_fragmentNotifiche, and lets the user subscribe to or unsubscribe from the
 * matching Firebase messaging topics. A "topics" extra picks the starting tab, and when it is
 * non-null, leaving the screen starts AdsActivity. The options menu offers subscribe or
 * unsubscribe based on the notification permission and a stored flag, and setTopicsSubscribed
 * updates that flag and refreshes the menu.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import app.adapters.TabPagerAdapter;
import app.bus.ui.ChoiceClickListener;
import app.util2.AppUtils;

import it.lumilab.utils.DialogUtils;
import it.velbenor.lab.citybusnapoli.R;

import java.util.Arrays;
import java.util.List;

public class NewsActivity extends BaseActivity{

/**
 * The request code that onRequestPermissionsResult accepts for the notification permission.
 */
public static final int PERMISSION_REQUEST_CODE = 321;

/**
 * The "topics" extra of the launch; null when there are no extras or no such key. Back and home
 * check it to decide whether to start AdsActivity.
 */
public String topic;

@Override
public final void onCreate(Bundle savedInstanceState){

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notifiche);
    Toolbar toolbar=findViewById(R.id.toolbar);

    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.viabilita_eventi_scioperi);

    TabLayout tableLayout = findViewById(R.id.tab__layout);

    String[] topics = getResources().getStringArray(R.array.topics_notifiche);
    for(String topic : topics) {
        tableLayout.addTab(tableLayout.newTab().setText(topic));
    }

    tableLayout.setTabGravity(TabLayout.GRAVITY_FILL);

    ViewPager pager = findViewById(R.id.pager1);

    TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
    adapter.titles = getResources().getStringArray(R.array.topics_fragmentNotifiche);
    // The page count equals the number of titles, and a fragments array of that length is
    // allocated with every entry null.
    adapter.count = adapter.titles.length;
    adapter.fragments = new Fragment[adapter.count];
    pager.setAdapter(adapter);

    pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tableLayout));
    // The pager and tabs are linked both ways, so swiping selects a tab and tapping a tab moves
    // the pager.
    tableLayout.addOnTabSelectedListener(new ViewPagerTabListener(pager));

    Bundle args = getIntent().getExtras();
    if(args != null) {
        topic = args.getString("topics");
        // An empty or missing topic returns here, which also skips the notification permission
        // prompt below; "viabilita" does the same.
        if(topic == null || topic.equals("")) {
            return;
        }
        if(topic.equals("viabilita")) {
            // "viabilita" always maps to the first tab.
            tableLayout.getTabAt(0).select();
            return;
        }
        List<String> topicNames = Arrays.asList(getResources().getStringArray(R.array.topics_notifiche));
        // Tabs were added in array order, so name i is tab i; the topic is compared with each
        // lowercased name, and with no break the last match is the one left selected.
        for(int i = 0; i < topicNames.size(); i++) {
            if(topic.equals(topicNames.get(i).toLowerCase())) {
                tableLayout.getTabAt(i).select();
            }
        }
    }

    // Asks at most once: the flag is stored before the request, so later launches skip the prompt
    // even if the permission stays denied.
    if(ContextCompat.checkSelfPermission(NewsActivity.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED
            && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.shared_pref_notifications_launch), false)) {
        AppUtils.putPref(this, R.string.shared_pref_notifications_launch, Boolean.TRUE);
        requestNotificationPermission();
    }
}

@Override
public final void onBackPressed() {

    if (topic != null) {
        startActivity(new Intent(this, AdsActivity.class));
    }

    super.onBackPressed();
}

@Override
public final boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_notifiche, menu);
    return true;
}

@Override
public final boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    MenuItem itemSubMenualert = menu.findItem(R.id.action_alertsubscribe);
    MenuItem itemUnMenualert = menu.findItem(R.id.action_alertunsubscribe);

    // With the permission denied, subscribe is offered whatever the stored flag says.
    if(ContextCompat.checkSelfPermission(NewsActivity.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
        itemSubMenualert.setVisible(true);
        itemUnMenualert.setVisible(false);
        return true;
    }

    // The flag defaults to 1, so with nothing stored the menu offers unsubscribe; any value other
    // than 0 or 1 leaves both items as the menu file set them.
    if(AppUtils.getPrefInt(this, 1, getString(R.string.notifiche_enabled)) == 0){
        itemSubMenualert.setVisible(true);
        itemUnMenualert.setVisible(false);
    } else if(AppUtils.getPrefInt(this, 1, getString(R.string.notifiche_enabled))== 1){
        itemSubMenualert.setVisible(false);
        itemUnMenualert.setVisible(true);
    }
    return true;
}

@Override
public final boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {

        case android.R.id.home:
            // Home starts AdsActivity only for a launch with a topics extra, then reaches the
            // default handling below.
            if(topic != null)
                startActivity(new Intent(this, AdsActivity.class));
            break;
        case R.id.action_alertsubscribe:
            //Firebase push notifications
            if(ContextCompat.checkSelfPermission(NewsActivity.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                requestNotificationPermission();
            } else {
                setTopicsSubscribed(true);
            }
            break;
        case R.id.action_alertunsubscribe:
            setTopicsSubscribed(false);
            break;
        default:
            break;
    }
    return super.onOptionsItemSelected(item);
}

/**
 * Shows an explanation dialog whose yes button is handled by ChoiceClickListener, rather than
 * asking the system directly; nothing happens if the permission is already granted.
 */
public final void requestNotificationPermission() {

    if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
        DialogUtils.showDialogWithAction(this,
                null,
                getString(R.string.notification_request_permission),
                getString(R.string.notification_permission_info),
                getString(android.R.string.yes),
                new ChoiceClickListener(this, 3));
    }
}


@Override
public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
        case PERMISSION_REQUEST_CODE: {

            // An empty result array means the request was cancelled, so only a first entry of
            // PERMISSION_GRANTED subscribes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setTopicsSubscribed(true);
            }
        }
    }
}

public final void setTopicsSubscribed(boolean subscribed) {
    // Uses the same lowercasing as the tab matching in onCreate, plus the fixed "viabilita" topic,
    // for both subscribing and unsubscribing.
    List<String> topici = Arrays.asList(NewsActivity.this.getResources().getStringArray(R.array.topics_notifiche));
    if(subscribed) {

        FirebaseMessaging.getInstance().subscribeToTopic("viabilita");
        for(String topic : topici) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic.toLowerCase());
        }

        // The flag and toast are set as soon as the subscribe calls are issued, without waiting
        // for them to complete.
        AppUtils.putPrefValue(this, 1, getString(R.string.notifiche_enabled));
        Toast.makeText(NewsActivity.this, R.string.toast_notifications_on, Toast.LENGTH_LONG).show();

    } else {

        FirebaseMessaging.getInstance().unsubscribeFromTopic("viabilita");
        for(String topic : topici) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.toLowerCase());
        }

        AppUtils.putPrefValue(this, 0, getString(R.string.notifiche_enabled));
        Toast.makeText(NewsActivity.this, R.string.toast_notifications_off, Toast.LENGTH_LONG).show();
    }
    // Makes onPrepareOptionsMenu run again so that the menu shows the opposite action.
    invalidateOptionsMenu();
}
}
