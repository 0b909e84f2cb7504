/*
 * Hosts the main search screen: a tab strip and a view pager kept in step, a text field whose
 * input is filtered and upper-cased, and a voice search shortcut. The text field's watcher holds
 * the pager adapter. The optional tabs for tipo 4 and 5 appear only when lines of those kinds
 * exist, and the stops tab is preselected when there are no lines at all. onCreate also creates
 * the shared AdController on first use. It may show or preload a thumbnail ad when the stored day
 * differs from today's GMT day of year. A spoken phrase that matches a line alias reopens
 * MainActivity with that line as a search query.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ogury.ad.OguryInterstitialAd;
import com.ogury.ad.OguryThumbnailAd;

import app.ads.FloatingThumbnailActivityListener;
import app.adapters.TabsPagerAdapter;
import app.controller.AdController;
import app.repo.TransitDao;
import app.util2.AppUtils;

import it.velbenor.lab.citybusnapoli.GiraApplication;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Linea;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SearchActivity extends BaseActivity {

    public EditText searchInput;
    public TabLayout tabLayout;
    public String searchText="";

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tab_layout_search);
        // Tabs tagged 0 to 3 are always present. The tabs tagged 4 and 5 are optional, so
        // positions and tags can differ: if countLinee returns 0 for 4 and 3 for 5, the tab tagged
        // 5 sits at position 4.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.linea).setIcon(R.drawable.numbe).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.fermata).setIcon(R.drawable.stops).setTag(1));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.poi).setIcon(R.drawable.place).setTag(2));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.shops).setIcon(R.drawable.shops2).setTag(3));

        if(TransitDao.countLinee(this, 4) > 0) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.parking).setIcon(R.drawable.park).setTag(4));
        }
        if(TransitDao.countLinee(this, 5) > 0) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.lab).setIcon(R.drawable.castel).setTag(5));
        }

        final ViewPager viewPager = findViewById(R.id.pager);
        TabsPagerAdapter adapter = new TabsPagerAdapter(this, getSupportFragmentManager(), tabLayout);

        viewPager.setAdapter(adapter);
        // Paging updates the selected tab, and tab selections go to TabPagerSyncListener, which
        // holds the pager, so the two are linked in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabPagerSyncListener(viewPager));

        SearchInputFilter searchInputFilter = new SearchInputFilter();

        /** To manage the input **/
        searchInput = findViewById(R.id.searchInput);

        // Filters run in array order, so searchInputFilter sees the text before it is
        // upper-cased.
        searchInput.setFilters(new InputFilter[]{searchInputFilter, new InputFilter.AllCaps()});
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        // The watcher gets the same adapter instance the pager uses.
        searchInput.addTextChangedListener(new SearchTextWatcher(this, adapter));

        /** if there are no lines, then select the stops tab **/
        if(TransitDao.getLinee(this).size() == 0){
            // Index 1 is the tab tagged 1, which always exists because the first four tabs are
            // added unconditionally.
            tabLayout.getTabAt(1).select();
        }

        //ADvertising
        GiraApplication app = (GiraApplication) getApplication();
        // The controller lives on the application object, so one instance is reused across
        // activities; it is created only when it is found null.
        AdController adController = app.adsManager;
        if (adController == null) {
            adController = new AdController(app);
            app.adsManager = adController;
        }

        //Launch thumbnail AD
        if(AppUtils.getPrefInt(SearchActivity.this, 0, getString(R.string.pref_activity_index)) >= getResources().getInteger(R.integer.reachable_activities_ad_boundary)) {

            //check if ad thumbnail has been shown today
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // This block runs only once the stored activity index reaches the
            // reachable_activities_ad_boundary integer. The day is the day of year in GMT, so it
            // changes at GMT midnight rather than local midnight, and day 45 of one year equals
            // day 45 of any other.
            int day = cal.get(Calendar.DAY_OF_YEAR);

            // The default -1 can never equal a day of year, which runs from 1 to 366, so with no
            // stored value the block always runs.
            int lastShownDay = AppUtils.getPrefInt(SearchActivity.this, -1, "OguryThumbnailAdShownDay");
            if(lastShownDay != day) {
                //initsdk and get thumbnail
                if((adController.thumbnailAd == null) && (AppUtils.getPrefInt(
                        SearchActivity.this, 0, getString(R.string.pref_activity_index)) >= getResources().getInteger(R.integer.reachable_activities_ad_boundary))){
                    // The three interstitials and the thumbnail are created together, and only
                    // when no thumbnail exists yet.
                    Log.i("Advertising","initAD");
                    adController.i_feed1 = new OguryInterstitialAd(this,this.getString(R.string.ogury_dedicated_intent_interstitial_unit_id_1));
                    adController.i_feed2 = new OguryInterstitialAd(this,this.getString(R.string.ogury_dedicated_intent_interstitial_unit_id_2));

                    adController.i_feed3 = new OguryInterstitialAd(this,this.getString(R.string.ogury_dedicated_intent_interstitial_unit_id_3));

                    adController.thumbnailAd = new OguryThumbnailAd(this, this.getString(R.string.ogury_dedicated_intent_floating_unit_id));
                }
                //set listener
                FloatingThumbnailActivityListener thumbnailListener = new FloatingThumbnailActivityListener(adController,this);
                // A fresh listener, bound to the controller and this activity, is attached on
                // every pass.
                if (adController.thumbnailAd != null) {
                    ((OguryThumbnailAd) adController.thumbnailAd).setListener(thumbnailListener);
                }
                // A thumbnail already in cache is shown at once with arguments 0 and 1000.
                // Otherwise load(200, 104) starts loading, and nothing is shown on this pass.
                if(((OguryThumbnailAd) adController.thumbnailAd).isLoaded()){
                    Log.i("Advertising","OGURY Floating in cache!");
                    ((OguryThumbnailAd) adController.thumbnailAd).show(SearchActivity.this,0,1000);
                }else{
                    Log.i("Advertising","OGURY Floating not in cache...");
                    ((OguryThumbnailAd) adController.thumbnailAd).load(200,104);
                }

            }

        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Up navigation just finishes this activity, with the same exit animation as
        // onBackPressed.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.right_to_left_splash, R.anim.left_slide_out);
            return true;
        }
        if (id == R.id.search_menu_speech_button) {
            // Asks for free-form recognition in the device's default language tag; request code
            // 1234 is the one onActivityResult matches.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
            try {
                startActivityForResult(intent, 1234);
            } catch (ActivityNotFoundException e) {
                // Without a speech recogniser, startActivityForResult throws
                // ActivityNotFoundException, which is shown as a toast; the item still counts as
                // handled.
                Toast.makeText(this,
                        getString(R.string.speech_not_supported),
                        Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of the 1234 request that carries data is processed.
        if(requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first, most likely transcription is used; an empty one is ignored without
            // any feedback.
            if(results.get(0).equals("")){
                //dummy entry
            }else{
                /** call the main activity for the requested result **/

                Linea linea = TransitDao.findLineaByAlias(this, results.get(0));
                if(linea != null){

                    // MainActivity receives ACTION_SEARCH with the line's toString() as the query.
                    // CLEAR_TOP removes the activities above an existing MainActivity, so the
                    // search lands on that instance.
                    Intent lineaIntent = new Intent(this, MainActivity.class);
                    lineaIntent.setAction(Intent.ACTION_SEARCH);
                    lineaIntent.putExtra(SearchManager.QUERY, linea.toString());
                    lineaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(lineaIntent);

                    this.overridePendingTransition(R.anim.right_to_left_splash, R.anim.left_slide_out);

                }else{
                    // An unmatched phrase is echoed back in parentheses; for example, a recognised
                    // "linea sei" appears as the speech_not_understandable text followed by
                    // "(linea sei)".
                    Toast.makeText(this,getString(R.string.speech_not_understandable) + " (" + results.get(0) + ")",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition has to follow super.onBackPressed(), which finishes the
        // activity, to replace the default exit animation.
        this.overridePendingTransition(R.anim.right_to_left_splash, R.anim.left_slide_out);
    }

}
