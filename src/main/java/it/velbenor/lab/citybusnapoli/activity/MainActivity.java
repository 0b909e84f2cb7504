/*
 * Hosts the main screen: a toolbar, a navigation drawer and a MapFragment placed in
 * R.id.container, plus status-card views held in public fields. onCreate first sends a plain
 * launch to the splash. Otherwise it binds views, sets up the drawer and the shared AdController,
 * and then passes the launch intent to handleIntent, which onNewIntent also calls for later
 * intents. Drawer choices either start other activities or swap the map fragment. currentFragment
 * is the state that handleIntent, onBackPressed and isMainFragmentShown all read, and
 * skipNextResume links onCreate to the first onResume so ads are loaded once at startup.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.ogury.ad.OguryInterstitialAd;
import com.ogury.ad.OguryThumbnailAd;

import app.adapters.SwitchClickListener;
import app.controller.AdController;
import app.bus.ui.DialogCloseListener;
import app.bus.ui.MapFragment;
import app.repo.TransitDao;
import app.util2.AppUtils;

import it.lumilab.utils.DialogUtils;
import it.velbenor.lab.citybusnapoli.GiraApplication;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.fragment.NavigationDrawerFragment;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseActivity implements NavigationDrawerCallbacks {

/**
 * Set at the end of onCreate and cleared by the next onResume, which then returns before loading
 * ads.
 */
public boolean skipNextResume;

public Toolbar toolbar;

public LinearLayout contentLayout;
public LinearLayout emptyLayout;
public TextView statusText;
public TextView routeText;
public TextView subtitleText;
public TextView titleText;
public TextView timeText;
public TextView stopText;
public NavigationDrawerFragment navigationDrawer;
/**
 * The map fragment placed, or about to be placed, in R.id.container; null until a search or a
 * drawer choice creates one.
 */
public MapFragment currentFragment;
public CardView infoCard;
public ImageView logoImage;
public LinearLayout vehicleBar;
public ImageView vehicleIcon;
public TextView vehicleCountText;

/**
 * Runs for the launch intent and every new intent, and handles up to four independent requests in
 * order: a line search, a news topic, opening the route search panel and a message dialog. An
 * intent with no extras does nothing, so a search intent must carry extras to be handled.
 */
public final void handleIntent(Intent intent) {

    if (intent.getExtras() == null){
        return;
    }

    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

        Linea linea = null;
        String query = intent.getStringExtra(SearchManager.QUERY);
        query = query.trim();

        // A query containing a brace is parsed by Gson as a serialised Linea; any other text, such
        // as "C16", is looked up by line name.
        if(query.contains("{")){
            linea = (new Gson()).fromJson(query, Linea.class);
            if(!TransitDao.isLineaValida(this, linea)){
                Toast.makeText(this, linea.getNome()+getString(R.string.linea_cessata), Toast.LENGTH_LONG).show();
                // Clearing the line here means the check below does not show a second toast for
                // the same JSON line.
                linea = null;
            }
        }else{
            linea = TransitDao.getLineaByNome(this, query);
        }

        if(linea != null) {
            // A line found by name is checked here; a JSON line that reaches this point has
            // already passed the same check.
            if(!TransitDao.isLineaValida(this, linea)){
                Toast.makeText(this, linea.getNome()+getString(R.string.linea_cessata), Toast.LENGTH_LONG).show();
            }else{
                // The chosen line is saved as filter type 5 with the line as the filter value, and
                // 5 is also the mode passed to persistMode below.
                AppUtils.putPref(this, R.string.shared_pref_filter_type, 5);
                AppUtils.putPrefValue(this, linea, getString(R.string.shared_pref_filter_value));

                // instanceof is false when currentFragment is null, so a missing or hidden
                // fragment falls to the else branch, which commits a fresh MapFragment instead of
                // updating the shown one.
                if(currentFragment instanceof MapFragment && currentFragment.isVisible()) {
                    currentFragment.routePanel.persistMode(5, null, true);
                    currentFragment.applyIndicationsMode();
                }else{
                    currentFragment = new MapFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, currentFragment)
                            .commit();
                }
            }
        }
    }

    String topic = intent.getStringExtra("topics");

    if(topic != null && !topic.equals("")) {

        // Arrays.asList is backed by the array and allows set, so each name is lowercased in
        // place; "Abc" becomes "abc", the form the topic extra is compared against.
        List<String> topics = Arrays.asList(getResources().getStringArray(R.array.topics_notifiche));
        for(int i = 0; i < topics.size(); i++) {
            topics.set(i, topics.get(i).toLowerCase());
        }

        // "viabilita" is accepted as well as the lowercased names; any other topic is ignored.
        if(topic.equals("viabilita") || topics.contains(topic)) {
            Intent news = new Intent(this, NewsActivity.class);
            news.putExtra("topics", topic);
            startActivity(news);
        }
    }

    boolean gotoSearch = intent.getBooleanExtra("EXTRA_FIND_ROUTE", false);
    if(gotoSearch) {
        // Calls the fragment held in currentFragment, which is set either by the search branch
        // above or by an earlier drawer choice.
        currentFragment.openSearchPanel();
    }

    String body = intent.getStringExtra("body");
    // Only body decides whether a dialog appears; a missing title is passed on as null.
    if(body != null) {
        String title = intent.getStringExtra("title");
        DialogUtils.showMessageDialog(this, title, body, null, true);
    }
}

/**
 * Cross-fades the status bar and toolbar from their current colours to the given colour resources
 * over 1000 ms each, and switches the toolbar between a text title and the empty/logo layout.
 * iconRes is used as a string resource for the title, and R.string.app_name selects the logo
 * layout instead. The toolbar background must be a ColorDrawable for the cast to succeed.
 */
public final void animateBarColors( int barColorRes, int statusBarColorRes, int iconRes){

    Integer colorFrom = getWindow().getStatusBarColor();
    Integer colorTo = ContextCompat.getColor(this, statusBarColorRes);
    ValueAnimator statusBarAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
    statusBarAnimation.addUpdateListener(new ColorAnimatorListener(this, 0));
    statusBarAnimation.setDuration(1000);
    statusBarAnimation.setStartDelay(0);

    colorFrom = ((ColorDrawable) toolbar.getBackground()).getColor();
    colorTo = ContextCompat.getColor(this, barColorRes);
    ValueAnimator toolbarAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
    toolbarAnimation.addUpdateListener(new ColorAnimatorListener(this, 1));
    toolbarAnimation.setDuration(1000); // milliseconds
    toolbarAnimation.setStartDelay(0); // milliseconds

    if (iconRes != R.string.app_name){
        emptyLayout.setVisibility(View.GONE);
        titleText.setText(iconRes);
        titleText.setVisibility(View.VISIBLE);

        // When the logo view is not yet in the toolbar, a MainLayoutChangeListener is added to the
        // toolbar instead of changing any view now.
        View appbarLogo = toolbar.findViewById(R.id.appbar_logo);
        if(appbarLogo != null){
            appbarLogo.setVisibility(View.GONE);
        }else {
            toolbar.addOnLayoutChangeListener(new MainLayoutChangeListener(this, 1));
        }
    } else {
        titleText.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        View appbarLogo = toolbar.findViewById(R.id.appbar_logo);
        if(appbarLogo != null){
            appbarLogo.setVisibility(View.VISIBLE);
        }else {
            toolbar.addOnLayoutChangeListener(new MainLayoutChangeListener(this, 0));
        }
    }

    // Both animations start only after the visibility changes above, so the title or logo switch
    // happens at once while the colours fade.
    toolbarAnimation.start();
    statusBarAnimation.start();
}

@Override
public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The signature is computed before the splash check, so it is set even on a launch that is
    // redirected and finished just below.
    GiraApplication.hmacToken = ((GiraApplication)getApplicationContext()).computeSignature();

    // A search intent or one flagged EXTRA_FROM_SPLASH skips the splash. Otherwise the splash is
    // started with this intent's extras (EXTRA_FIND_ROUTE, "topics", "url", "body"...), which it
    // hands back to this activity.
    if (!Intent.ACTION_SEARCH.equals(getIntent().getAction())){
        if (!getIntent().getBooleanExtra("EXTRA_FROM_SPLASH", false)){
            Intent intent = new Intent(MainActivity.this, SplashActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            // finish() followed by return stops setup here, so this instance never inflates its
            // layout.
            finish();
            return;
        }
    }

    setContentView(R.layout.activity_main);
    toolbar = findViewById(R.id.toolbar_main);
    contentLayout = findViewById(R.id.content);
    emptyLayout = findViewById(R.id.empty);
    logoImage = findViewById(R.id.logo);
    titleText = findViewById(R.id.main_title);
    subtitleText = findViewById(R.id.main_subtitle);
    stopText = findViewById(R.id.main_line_bus_stop);
    infoCard = findViewById(R.id.infoCard);
    statusText = findViewById(R.id.main_status_text);
    routeText = findViewById(R.id.main_status_route);
    timeText = findViewById(R.id.main_status_time);
    vehicleBar = findViewById(R.id.main_vehicle_bar);
    vehicleIcon = findViewById(R.id.main_vehicle_icon);
    vehicleCountText = findViewById(R.id.main_vehicle_count);

    setSupportActionBar(toolbar);

    // The drawer fragment comes from the inflated layout, so this must follow setContentView.
    navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    navigationDrawer.setup(R.id.navigation_drawer,
            (DrawerLayout) findViewById(R.id.layout_main_drawer_container),
            toolbar);

    getSupportFragmentManager().addOnBackStackChangedListener(new BackStackChangedListener(this));
    toolbar.setNavigationOnClickListener(new SwitchClickListener(this, 2));

    GiraApplication app = (GiraApplication)getApplication();
    AdController adController = app.adsManager;
    // The controller lives on the application object, so every MainActivity instance shares it;
    // onResume repeats the same lazy creation.
    if (adController == null){
        adController = new AdController(app);
        app.adsManager = adController;
    }

    // The consent value defaults to 0, so with nothing stored the ads are set up only when
    // oguryCmpVersion is 0 or less. A stored value at or above that version creates the four ad
    // objects and loads them.
    if (AppUtils.getPrefInt(this, 0, getString(R.string.shared_pref_consent_value)) < getResources().getInteger(R.integer.oguryCmpVersion)){
        Log.i("Advertising", "skip CMP");
    } else {
        Log.i("Advertising", "init");

        adController.progressInterstitial = new OguryInterstitialAd(this, getString(R.string.ogury_in_progress));
        adController.mapRedirectInterstitial = new OguryInterstitialAd(this, getString(R.string.ogury_map_redirect));
        adController.inAppInterstitial = new OguryInterstitialAd(this, getString(R.string.ogury_in_app));
        adController.footerThumbnail = new OguryThumbnailAd(this, getString(R.string.ogury_footer));

        adController.loadAds(this);
    }

    // Handled after the views, drawer and ads exist, because handleIntent may replace the fragment
    // in R.id.container or show dialogs.
    handleIntent(getIntent());

    boolean tutorial = AppUtils.getPrefBoolean(this, getString(R.string.prefTutorial), false);
    // While the tutorial preference is false or unset, the tutorial opens instead of the
    // release-notes check.
    if(!tutorial) {
        Intent helpIntent = new Intent(this, TutorialActivity.class);
        startActivity(helpIntent);
    } else {

        String versionName = "";
        try {
            PackageInfo pInfo = null;
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = "" + pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The fallback name is also the preference key below, so a failed lookup still records
            // the notes as seen under that name.
            versionName = "8.7.0";
        }

        // the release notes are shown once per version
        if(!AppUtils.getPrefBoolean(this, versionName, false)) {

            String versionKey = "" + versionName;
            AppUtils.putPrefValue(this, Boolean.TRUE, versionKey);

            String title=getString(R.string.whatsnew)+ versionName;
            CharSequence message= getText(R.string.release_notes);

            AlertDialog.Builder alertDialog=new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            alertDialog.setIcon(R.mipmap.ic_launcher);
            if (title!=null) alertDialog.setTitle(title);
            if (message!=null) alertDialog.setMessage(message);
            alertDialog.setCancelable(true);

            alertDialog.setPositiveButton("OK", null);

            AlertDialog alert=alertDialog.create();
            alert.show();
        }

    }

    // Reads the same consent preference as the ad check above; the collect dialog appears only
    // when the value equals oguryCollectCounter exactly, whichever tutorial branch ran.
    int collectCounter = AppUtils.getPrefInt(this, 0, getString(R.string.shared_pref_consent_value));
    if(collectCounter == getResources().getInteger(R.integer.oguryCollectCounter)) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle(getString(R.string.ogury_collect_title));
        alertDialog.setMessage(R.string.ogury_collect_text);
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setPositiveButton(getString(R.string.ogury_collect_ok), new MainDialogClickListener(this, 1));
        alertDialog.setNeutralButton(R.string.skip, new MainDialogClickListener(this, 2));
        alertDialog.setNegativeButton(R.string.abort, new DialogCloseListener(4));
        alertDialog.show();
    }

    // ads were just loaded above, so the first onResume does not load them again
    skipNextResume = true;
}

/**
 * Maps a drawer position to an action and then always commits currentFragment into R.id.container,
 * even after starting another activity. Positions 2 and 3 change meaning with the isCitymap_ANCNA
 * flag. Both settings entries use request code 1291 so that onActivityResult can recognise them.
 */
@Override
public final void onNavigationDrawerItemSelected(int position) {
Intent intent = null;

switch (position) {
    case 5:
        intent = new Intent(this, ParkingsActivity.class);
        startActivity(intent);
        break;
    case 4:
        intent = new Intent(this, PointOfSalesActivity.class);
        startActivity(intent);
        break;
    case 6:
        intent = new Intent(this, ReportBusActivity.class);
        startActivity(intent);
        break;
    case 1:
        //Notifiche
        intent = new Intent(this, NewsActivity.class);
        startActivity(intent);
        break;
    case 3:
        //Impostazioni
        if (getResources().getBoolean(R.bool.isCitymap_ANCNA)){
            intent = new Intent(this, AlibusActivity.class);
            startActivity(intent);
            break;
        } else {
            intent = new Intent(this, SettingsActivity.class);
            startActivityForResult(intent, 1291);
            break;
        }
    case 7:
        //Mostra tutorial
        intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
        break;
    case 8:
        //Settings
        intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, 1291);
        break;
    case 0:
        // Resets the held map when one exists; only when none is held is a new one built, with
        // showIndicazioni set to 0.
        if (currentFragment instanceof MapFragment) {
            currentFragment.resetToMainView();
        } else {
            currentFragment = new MapFragment();
            Bundle activityArgs = new Bundle();
            activityArgs.putInt("showIndicazioni", 0);
            currentFragment.setArguments(activityArgs);
        }
        break;
    case 2:
        if (getResources().getBoolean(R.bool.isCitymap_ANCNA)){
            // A null intent means the package is absent or has no launcher entry, so a dialog is
            // shown instead.
            intent = getPackageManager().getLaunchIntentForPackage("it.lumilab.napoli");
            if(intent != null) {
                startActivity(intent);
            } else {
                DialogUtils.showDialogWithAction(this,
                        R.drawable.ic_citymap_napoli,
                        getString(R.string.citymap_napoli_msg),
                        getString(R.string.citymap_buy),
                        "OK",
                        new MainDialogClickListener(this, 0));
            }
            break;
        }else{
            //Tutorial
            intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
            break;
        }
    default:
        break;
}

// Positions other than 0 leave currentFragment unchanged, so a drawer event with no fragment held
// creates the map here before the commit below.
if(currentFragment == null) {
    currentFragment = new MapFragment();
    Bundle activityArgs = new Bundle();
    activityArgs.putInt("showIndicazioni", 0);
    currentFragment.setArguments(activityArgs);
}

getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();

}

@Override
public final void onActivityResult(int requestCode, int resultCode, Intent data) {
super.onActivityResult(requestCode, resultCode, data);
// A settings screen started with 1291 that returns RESULT_OK recreates this activity from its
// launch intent; any other code or result is ignored. The restart passes through onCreate's splash
// check again, so that intent decides whether the splash shows.
if(requestCode == 1291){
    if(resultCode == RESULT_OK) {
        Intent launchIntent = getIntent();
        finish();
        startActivity(launchIntent);
    }
}
}

@Override
public final void onNewIntent(Intent intent) {
super.onNewIntent(intent);
handleIntent(intent);
}

/**
 * True when there is a back stack entry to pop or the held MapFragment is in indicationsMode 1;
 * false with a null fragment and an empty back stack.
 */
public final boolean isMainFragmentShown(){

    if (getSupportFragmentManager().getBackStackEntryCount()>0 || (
            (currentFragment instanceof MapFragment) && (currentFragment.indicationsMode == 1))){

        return true;
    } else {
        return false;
    }
}


@Override
public final void onBackPressed(){

    // Checks run in order: leave indications mode, close an open drawer, pop the back stack, and
    // only then leave the activity. By the time isMainFragmentShown is called below,
    // indicationsMode 1 has already been handled, so only the back stack count decides the result.
    if(currentFragment instanceof MapFragment && currentFragment.indicationsMode == 1) {
        currentFragment.resetToMainView();
        navigationDrawer.getActionBarDrawerToggle().syncState();
    } else if(navigationDrawer.isDrawerOpen()) {
        navigationDrawer.closeDrawer();
    }

    else {

        if (isMainFragmentShown()){
            getSupportFragmentManager().popBackStack();
        } else {
            // AdsActivity is started before the default back handling finishes this activity.
            startActivity(new Intent(this, AdsActivity.class));
            super.onBackPressed();
        }
    }
}

@Override
public final void onResume() {
    super.onResume();

    // The first resume after onCreate is skipped because onCreate has already loaded ads; every
    // later resume loads them again.
    if (skipNextResume){
        skipNextResume = false;
        return;
    }

    GiraApplication app = (GiraApplication)getApplication();
    AdController adController = app.adsManager;
    if (adController == null){
        adController = new AdController(app);
        app.adsManager = adController;
    }
    adController.loadAds(this);
}
}
