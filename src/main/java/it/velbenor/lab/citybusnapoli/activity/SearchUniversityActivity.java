/*
 * Offers a search screen for one venue, with three fixed tabs tagged 1 to 3 kept in step with a
 * view pager. It has the same voice search flow as SearchActivity: a spoken line alias reopens
 * MainActivity with that line as the query.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.adapters.TabsPagerAdapter;
import app.repo.TransitDao;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Linea;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Extends AppCompatActivity directly, unlike SearchActivity, and has no text field or ad handling.
 */
public class SearchUniversityActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is a literal string rather than a resource, so it does not follow the device
        // language.
        getSupportActionBar().setTitle("Complesso di San Giovanni");

        TabLayout tabLayout = findViewById(R.id.tab_layout_search);
        // The tags are the tipo codes TabsPagerAdapter reads, as in SearchActivity.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.fermata).setIcon(R.drawable.stops).setTag(1));
        // No tab tagged 0 is added, so position 0 holds the tab tagged 1.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.poi).setIcon(R.drawable.place).setTag(2));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.shops).setIcon(R.drawable.shops2).setTag(3));

        // GRAVITY_FILL spreads the three tabs evenly across the full width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.pager);
        // The adapter receives the TabLayout after all three tabs have been added.
        final TabsPagerAdapter adapter = new TabsPagerAdapter(this, getSupportFragmentManager(), tabLayout);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // setOnTabSelectedListener replaces any listener set earlier instead of adding another
        // one. Tab selections go to TabPagerSyncListenerAlt, which holds the pager, while the page
        // listener above updates the tab.
        tabLayout.setOnTabSelectedListener(new TabPagerSyncListenerAlt(viewPager));

    }



    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_university_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            // Up finishes this screen with the same slide-out animation that onBackPressed uses.
            overridePendingTransition(R.anim.right_to_left_splash, R.anim.left_slide_out);
            return true;
        }
        if (id == R.id.search_menu_speech_button) {
            // Mirrors SearchActivity: free-form model, default locale tag, request code 1234, and
            // a toast when no recogniser is installed.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
            try {
                startActivityForResult(intent, 1234);
            } catch (ActivityNotFoundException e) {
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
        if(requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the top transcription is looked up as a line alias. An empty string is ignored,
            // and an unknown one produces a toast that quotes what was heard.
            if(results.get(0).equals("")){
                //dummy entry
            }else{
                /** call the main activity for the requested result **/

                Linea linea = TransitDao.findLineaByAlias(this, results.get(0));
                if(linea != null){

                    Intent lineaIntent = new Intent(this, MainActivity.class);
                    lineaIntent.setAction(Intent.ACTION_SEARCH);
                    lineaIntent.putExtra(SearchManager.QUERY, linea.toString());
                    // NEW_TASK with CLEAR_TOP brings an existing MainActivity forward with the
                    // search intent and closes the activities above it.
                    lineaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(lineaIntent);

                    this.overridePendingTransition(R.anim.right_to_left_splash, R.anim.left_slide_out);

                }else{
                    Toast.makeText(this,getString(R.string.speech_not_understandable) + " (" + results.get(0) + ")",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // The animation call follows super.onBackPressed() so that it replaces the default
        // transition of the finish.
        this.overridePendingTransition(R.anim.right_to_left_splash, R.anim.left_slide_out);
    }

}
