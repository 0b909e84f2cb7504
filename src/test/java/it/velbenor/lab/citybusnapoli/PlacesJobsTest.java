/*
 * Drives the place screens that the navigation drawer opens, running under Robolectric, and checks
 * what each screen shows and which intent it fires. Map screens install MapRenderer before the
 * activity starts, so that renderer.map() gives back the drawn map for counting and tapping
 * markers. Every tap or click is followed by idling the main looper, so that posted work has run
 * before the assertions. The bus-report tests first load the transit lines through the splash
 * screen against a TransitServer, because the report form checks the line against that list and
 * sends to that server. The Alibus and tickets tests read clickable spans and then inspect the
 * intent each one starts.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.TransitServer;
import it.velbenor.lab.citybusnapoli.activity.ParkingsActivity;
import it.velbenor.lab.citybusnapoli.activity.PointOfSalesActivity;
import it.velbenor.lab.citybusnapoli.activity.ReportBusActivity;
import it.velbenor.lab.citybusnapoli.activity.AlibusActivity;
import it.velbenor.lab.citybusnapoli.activity.SearchUniversityActivity;
import it.velbenor.lab.citybusnapoli.activity.UniversityActivity;
import it.velbenor.lab.citybusnapoli.activity.SplashActivity;
import maps.DrawnMap;
import maps.MapRenderer;

/** Parkings, points of sale, university sites, the Alibus page and the bus report. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

    /** Starts a screen with the intent the drawer sends (MainActivity.onNavigationDrawerItemSelected). */
    private static <T extends android.app.Activity> T fromDrawer(Class<T> screen) {
        // The intent names only the target component and carries no extras, like a plain launch
        // from the drawer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // setup() takes the activity through create, start, resume and visible, so the views exist
        // and their listeners are attached before the test acts.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling runs any messages posted during startup, so the caller gets a screen that has
        // already settled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void parkingTapFillsTheSheetAndDirectionsNavigateThere() {
        // The renderer is set up before the screen starts, so the map that the screen draws is the
        // one that map() returns below.
        MapRenderer renderer = MapRenderer.install();
        ParkingsActivity parkings = fromDrawer(ParkingsActivity.class);
        DrawnMap map = renderer.map();
        // Before any tap there is exactly one marker per entry in the activity's parkings list.
        assertEquals(parkings.parkings.size(), map.markers().size());

        // tapMarker reports whether it found a marker with that title, so a missing title fails
        // here instead of at the sheet checks.
        assertTrue(map.tapMarker("Parcheggio Brin"));
        shadowOf(Looper.getMainLooper()).idle();
        // A marker tap leaves the bottom sheet collapsed, not expanded.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, parkings.bottomSheet.getState());
        assertEquals("Parcheggio Brin", parkings.titleText.getText().toString());
        assertEquals("Struttura multipiano", parkings.typeText.getText().toString());
        assertEquals("06:00-24:00", parkings.openingText.getText().toString());
        assertEquals("1,50 euro/ora", parkings.priceText.getText().toString());
        assertEquals("2,10 m", parkings.heightText.getText().toString());
        // The tap adds a highlighted copy of the chosen marker on top of the originals, so the map
        // holds one marker more than the list.
        assertEquals(map.markers().size(), parkings.parkings.size() + 1); // the highlighted copy

        parkings.directionsText.performClick();
        Intent nav = shadowOf(parkings).getNextStartedActivity();
        // Driving directions are a google.navigation URI built from the parking's latitude and
        // longitude, with no mode parameter, unlike the walking mode that the point-of-sale screen
        // uses.
        assertEquals("google.navigation:q=40.8497,14.2747", nav.getData().toString());
        // The intent is pinned to the Google Maps package, so only that app can receive it.
        assertEquals("com.google.android.apps.maps", nav.getPackage());
    }

    @Test
    public void parkingWithoutHoursHidesTheRowAndAnotherTapMovesTheHighlight() {
        MapRenderer renderer = MapRenderer.install();
        ParkingsActivity parkings = fromDrawer(ParkingsActivity.class);
        DrawnMap map = renderer.map();
        map.tapMarker("Parcheggio Brin");
        // Two taps in a row: the second must move the single highlight, not add another one, and
        // the marker count below checks this.
        map.tapMarker("Parcheggio Colli Aminei");
        // This parking has no height or access data, so both rows are hidden instead of being
        // shown empty.
        assertEquals(View.GONE, parkings.heightText.getVisibility());
        assertEquals(View.GONE, parkings.accessText.getVisibility());
        // A zero motorcycle count is still shown as text, unlike the missing fields that hide
        // their rows.
        assertEquals("0", parkings.motoSpacesText.getText().toString());
        // The charging row holds a string resource that is looked up here by its numeric id.
        assertEquals(parkings.getString(2131952187), parkings.chargingText.getText().toString());
        // one highlighted copy only
        assertEquals(parkings.parkings.size() + 1, map.markers().size());
        // A tap on bare map away from any marker hides the sheet completely, which is more than
        // collapsing it.
        map.tapMap(new com.google.android.gms.maps.model.LatLng(40.85, 14.25));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, parkings.bottomSheet.getState());
    }

    @Test
    public void pointOfSaleTapFillsTheSheetDialsAndWalksThere() {
        MapRenderer renderer = MapRenderer.install();
        PointOfSalesActivity shops = fromDrawer(PointOfSalesActivity.class);
        DrawnMap map = renderer.map();
        // Before a tap the map holds one marker per merchant.
        assertEquals(shops.merchants.size(), map.markers().size());

        assertTrue(map.tapMarker("Tabacchi Centrale"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tabacchi Centrale", shops.shopNameView.getText().toString());
        assertEquals("Via Toledo 1", shops.shopAddressView.getText().toString());
        assertEquals("8-13 / 15-20 - CHIUSURA DOM", shops.shopHoursView.getText().toString());
        assertEquals("Tabacchi", shops.shopCategoryView.getText().toString());
        assertEquals("0810000001", shops.shopPhoneView.getText().toString());

        // ACTION_DIAL with a tel: URI of the shown number only fills in the dialer, so no call is
        // placed.
        shops.shopPhoneView.performClick();
        Intent dial = shadowOf(shops).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0810000001", dial.getData().toString());
        // The floating button starts walking navigation (mode=w) to the shop's coordinates.
        shops.floatingButton.performClick();
        Intent nav = shadowOf(shops).getNextStartedActivity();
        assertEquals("google.navigation:mode=w&q=40.84,14.249", nav.getData().toString());
    }

    /** Loads the lines as the app does on its first start (bundled data, then the backend's changes). */
    private static TransitServer linesLoaded() throws Exception {
        // The same server object is returned to the caller, so the test can read what it received.
        TransitServer server = Backends.transit();
        // The splash screen finishes itself once the first-start load is done, so its finishing is
        // the signal that the lines are ready.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Backends.idleUntil(() -> splash.get().isFinishing());
        return server;
    }

    @Test
    public void busReportReachesTheBackendThenThanksAndCloses() throws Exception {
        TransitServer server = linesLoaded();
        ReportBusActivity report = fromDrawer(ReportBusActivity.class);
        // The vehicle number goes into descriptionField and the line into lineaField.
        report.descriptionField.setText("5512");
        // The trailing space checks that the line is trimmed before it is matched and sent: the
        // server records the report under R2.
        report.lineaField.setText("R2 ");
        report.findViewById(R.id.report_send_btn).performClick();
        // Sending goes through the backend, and the screen finishes only after the answer, so the
        // test waits on isFinishing.
        Backends.idleUntil(report::isFinishing);

        assertTrue(report.isFinishing());
        // The server keys reports by line and keeps a list of vehicle numbers for each line, so
        // one report gives a one-element list.
        assertEquals(java.util.List.of("5512"), server.reports.get("R2"));
        assertEquals(report.getString(2131952116), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void busReportFieldsAreCheckedBeforeSending() throws Exception {
        TransitServer server = linesLoaded();
        ReportBusActivity report = fromDrawer(ReportBusActivity.class);
        View send = report.findViewById(R.id.report_send_btn);
        assertEquals("the field sent as the vehicle number says so", "Numero vettura", report.descriptionField.getHint().toString());
        // The empty vehicle number is caught first and is marked on descriptionField.
        send.performClick(); // no vehicle number
        assertEquals(report.getString(R.string.select_route), report.descriptionField.getError().toString());
        report.descriptionField.setText("5512");
        // Lower case is refused, so the line is matched against the loaded list with case taken
        // into account.
        report.lineaField.setText("r2"); // not spelled as the list has it
        send.performClick();
        assertEquals(report.getString(R.string.warn_not_exists), report.lineaField.getError().toString());
        // Filling in the vehicle number clears its earlier error, so only the line field stays
        // flagged.
        assertNull(report.descriptionField.getError());
        // No request is built while a check fails: apiCall stays null and the screen stays open.
        assertNull(report.apiCall);
        assertFalse(report.isFinishing());
    }

    @Test
    public void universityGridOpensTheSiteSearchWithItsTabs() {
        // nothing in the app starts the grid yet: its own intent
        UniversityActivity grid = fromDrawer(UniversityActivity.class);
        android.widget.GridView sites = grid.findViewById(R.id.typeGridView);
        // The grid lists four sites, and the cell at position 1 is built straight from the
        // adapter, not taken from the laid-out grid.
        assertEquals(4, sites.getAdapter().getCount());
        View cell = sites.getAdapter().getView(1, null, sites);
        TextView name = cell.findViewById(R.id.university_row_title);
        assertEquals("Complesso di\nMonte Sant'Angelo", name.getText().toString());
        // The click listener sits on the title view itself, which is why the title view is
        // clicked.
        name.performClick();
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(SearchUniversityActivity.class.getName(), opened.getComponent().getClassName());

        // The search screen is built from the intent the grid started, so any extras the grid set
        // reach it.
        SearchUniversityActivity search = Robolectric.buildActivity(SearchUniversityActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.material.tabs.TabLayout tabs = search.findViewById(R.id.tab_layout_search);
        assertEquals(3, tabs.getTabCount());
        androidx.viewpager.widget.ViewPager pager = search.findViewById(R.id.pager);
        // Selecting the third tab moves the ViewPager to page index 2, which shows that the tabs
        // and the pager are linked.
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void alibusPageShowsItsTextAndTheDonationLinkOpensTheSite() {
        AlibusActivity alibus = fromDrawer(AlibusActivity.class);
        TextView text = alibus.findViewById(R.id.alibusDescription);
        assertEquals(alibus.getText(R.string.alibus_description).toString(), text.getText().toString());
        TextView donation = alibus.findViewById(R.id.alibusDonation);
        android.text.Spanned shown = (android.text.Spanned) donation.getText();
        // The donation text carries exactly one clickable span, and that span covers the whole
        // alibus_donation string.
        android.text.style.ClickableSpan[] links = shown.getSpans(0, shown.length(), android.text.style.ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(alibus.getString(R.string.alibus_donation),
                shown.subSequence(shown.getSpanStart(links[0]), shown.getSpanEnd(links[0])).toString());
        // Calling onClick on the span runs its handler just as a tap on the link would.
        links[0].onClick(donation);
        Intent site = shadowOf(alibus).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(alibus.getString(R.string.sito_alibus_alt), site.getData().toString());
    }

    @Test
    public void ticketScreenTermsLinkMailsTheTermsAddress() {
        com.google.firebase.auth.FirebaseAuth auth = com.google.firebase.auth.FirebaseAuth.getInstance();
        // A successful account creation also signs the user in, and the nanoTime suffix keeps the
        // address unique on the shared auth instance.
        auth.createUserWithEmailAndPassword("places" + System.nanoTime() + "@example.org", "secret1");
        // the intent the Alibus page's button sends for a signed-in user
        android.app.Activity tickets = fromDrawer(it.velbenor.lab.citybusnapoli.activity.TicketsTabActivity.class);
        TextView accept = tickets.findViewById(R.id.accept_label);
        android.text.Spanned shown = (android.text.Spanned) accept.getText();
        android.text.style.ClickableSpan[] links = shown.getSpans(0, shown.length(), android.text.style.ClickableSpan.class);
        // The first clickable span of the accept label is the terms link.
        links[0].onClick(accept);
        Intent mail = shadowOf(tickets).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // A bare mailto: URI with the recipient in EXTRA_EMAIL sends the mail to the address held
        // in the terms_alibus resource.
        assertEquals("mailto:", mail.getData().toString());
        assertArrayEquals(new String[] {tickets.getString(R.string.terms_alibus)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Signing out means later tests that use the shared auth instance do not start with this
        // user signed in.
        auth.signOut();
    }
}
