/*
 * Holds the views of the map screen's panel and drives what they show. The constructor finds every
 * card, input, pager and menu button under the given layout and loads the card animations. It also
 * attaches listeners that each carry a number choosing their action. Later calls hide or swap
 * cards, switch a loading spinner, and fill the toolbar area and the detail card from the line
 * saved in preferences. persistMode stores the map mode and applyModeTheme maps it to colors and a
 * title; the constructor applies the saved mode so the theme matches from the start.
 */
package app.route.ui;

import app.adapters.FavoritesAdapter;
import app.adapters.ViewListPagerAdapter;

import app.bus.ui.MapFragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util2.AppUtils;
import misc.LogLevels;
import app.prediction.PredictionCallback;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import it.lumilab.utils.HorizontalListView;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.alarm.VehicleAlarmReceiver;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.dao.Percorso;

import app.repo.TransitDao;

import java.util.List;
import java.util.Objects;

public final class RoutePanel {
    public final Animation showAnimation;
    public final Animation hideAnimation;
    public final Animation leftInAnimation;
    public final Animation leftOutAnimation;
    public final Animation rightInAnimation;
    public final Animation rightOutAnimation;
    /**
     * Loaded from the scale_down resource; hideCards plays it on the next and last cards.
     */
    public final Animation scaleInAnimation;
    public final Animation scaleOutAnimation;
    public final CardView timeCard;
    public final CardView detailCard;
    public final CardView fromCard;
    public final CardView toCard;
    public final CardView stopCard;
    public final CardView nextCard;
    public final CardView lastCard;
    public final CircleImageView avatarView;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView lineTitle;
    public final HorizontalListView stopList;
    public final TextView routeTitle;
    public final TextView timeText;
    public final AppCompatAutoCompleteTextView originInput;
    public final AppCompatAutoCompleteTextView destinationInput;
    public final ViewPager pager;
    public final RecyclerView recycler;
    public final FloatingActionMenu menu;
    public final ToggleButton firstToggle;
    public final ToggleButton secondToggle;
    public final ToggleCheckedListener buttonListener;
    public final ToggleCheckedListener checkedChangeListener;
    /**
     * Not final: StepRowBuilder replaces it when it builds step 0, and PagerSetup attaches
     * whatever instance is here when it runs.
     */
    public ViewListPagerAdapter pagerAdapter;
    /**
     * Used together with alarmIntent, which is built once in the constructor.
     */
    public final AlarmManager alarmManager;
    public final Typeface lcdFont;
    public final MapFragment mapFragment;
    public final TextView headerText;
    public final MainActivity activity;
    public final ImageView iconView;
    public final ImageView markerIcon;
    public final ProgressBar progress;
    public final String tag = RoutePanel.class.getSimpleName();
    public final LinearLayout contentLayout;
    public final PendingIntent alarmIntent;
    /**
     * Read by StepRowBuilder: when true, each step page shows its previous-step image; otherwise
     * that image is invisible.
     */
    public boolean compact = false;
    /** Set while the user picks one of several routes; DirectionsCallback clears it. */
    public boolean choosingRoute = false;
    public final CardView searchPanel;
    public final CardView directionsPanel;
    public final LinearLayout searchForm;
    public final View routeSummary;
    public final ImageView streetViewImage;
    public final TextView stopCodeText;
    public final TextView stopNameText;
    /**
     * Given the pager in the constructor once both views are found.
     */
    public final StepIndicator indicator;
    public final CardView firstAlertView;
    public final CardView secondAlertView;

    /**
     * The fragment must be attached to a MainActivity, because the activity is cast and then used
     * for every animation, resource and system service. All views are looked up under view.
     */
    public RoutePanel(View view, MapFragment fragment) {
        this.mapFragment = fragment;
        this.activity = (MainActivity)fragment.getActivity();
        this.showAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.card_show);
        this.hideAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.card_hide);
        this.leftInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_left);
        this.leftOutAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_left);
        this.rightInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_right);
        this.rightOutAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_right);
        this.scaleInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.scale_down);
        this.scaleOutAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.scale_up);
        CoordinatorLayout coordinatorLayout = view.findViewById(R.id.coordinator);
        this.timeCard = view.findViewById(R.id.card_stop_lines);
        this.detailCard = view.findViewById(R.id.card_vehicle);
        this.fromCard = view.findViewById(R.id.card_from);
        this.toCard = view.findViewById(R.id.card_to);
        this.stopCard = view.findViewById(R.id.card_steps);
        this.nextCard = view.findViewById(R.id.card_next);
        this.lastCard = view.findViewById(R.id.card_last);
        this.headerText = view.findViewById(R.id.stop_label);
        this.iconView = view.findViewById(R.id.stop_type_icon);
        this.avatarView = view.findViewById(R.id.stop_circle);
        this.firstLabel = view.findViewById(R.id.text_first);
        this.secondLabel = view.findViewById(R.id.text_second);
        this.lineTitle = view.findViewById(R.id.text_messages);
        // The stop list is searched inside timeCard only, not in the whole layout.
        this.stopList = this.timeCard.findViewById(R.id.lines_list);
        this.routeTitle = view.findViewById(R.id.text_next_stop);
        this.timeText = view.findViewById(R.id.text_badge);
        this.markerIcon = view.findViewById(R.id.marker_icon);
        ImageView imageView = view.findViewById(R.id.image_panel_logo);
        this.originInput = view.findViewById(R.id.edit_origin);
        this.destinationInput = view.findViewById(R.id.edit_destination);
        this.contentLayout = view.findViewById(R.id.content_layout);
        this.pager = view.findViewById(R.id.view_pager);
        this.recycler = view.findViewById(R.id.recycler);
        this.menu = view.findViewById(R.id.fab_menu);
        FloatingActionButton nearbyButton = view.findViewById(R.id.fab_nearby);
        FloatingActionButton favoritesButton = view.findViewById(R.id.fab_favorites);
        FloatingActionButton locationButton = view.findViewById(R.id.fab_location);
        FloatingActionButton stopCodeButton = view.findViewById(R.id.fab_stop_code);
        FloatingActionButton lineSearchButton = view.findViewById(R.id.fab_search_line);
        FloatingActionButton directionsButton = view.findViewById(R.id.fab_route);
        this.firstToggle = view.findViewById(R.id.toggle_home_stop);
        this.secondToggle = view.findViewById(R.id.toggle_favorite);
        TextView lineTitle = this.lineTitle;
        // The mode 0 instance handles secondToggle; the mode 1 instance is created here and kept
        // in checkedChangeListener.
        this.buttonListener = new ToggleCheckedListener(this, 0);
        this.secondToggle.setOnCheckedChangeListener(this.buttonListener);
        this.checkedChangeListener = new ToggleCheckedListener(this, 1);
        // Each button's action is picked by its listener's number: ViewActionListener 7, 8 and 9
        // for favorites, line search and stop code, and PanelClickListener 0, 1 and 2 for
        // location, directions and nearby.
        favoritesButton.setOnClickListener(new ViewActionListener(this, 7));
        locationButton.setOnClickListener(new PanelClickListener(this, fragment, 0));
        lineSearchButton.setOnClickListener(new ViewActionListener(this, 8));
        stopCodeButton.setOnClickListener(new ViewActionListener(this, 9));
        directionsButton.setOnClickListener(new PanelClickListener(this, fragment, 1));
        nearbyButton.setOnClickListener(new PanelClickListener(this, fragment, 2));
        RelativeLayout relativeLayout = view.findViewById(R.id.menu_overlay);
        // The menu's open and close events go to a PredictionCallback that holds this panel and
        // the overlay layout.
        this.menu.setOnMenuToggleListener(new PredictionCallback(this, relativeLayout, 8, false));
        // The root must be focusable in touch mode and hold focus to receive key events, which
        // PanelKeyListener then handles.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new PanelKeyListener(this));
        TextInputLayout originLayout = view.findViewById(R.id.til_origin);
        TextInputLayout destinationLayout = view.findViewById(R.id.til_destination);
        // One adapter, filled from the search history string set in preferences, serves both the
        // origin and the destination inputs.
        FavoritesAdapter favoritesAdapter = new FavoritesAdapter(this.activity, AppUtils.getPrefStringSet(this.activity, this.activity.getString(R.string.pref_search_history)));
        this.originInput.setAdapter(favoritesAdapter);
        this.destinationInput.setAdapter(favoritesAdapter);
        // Each input has its own focus listener bound to its own text input layout, numbered 0 for
        // origin and 1 for destination.
        this.originInput.setOnFocusChangeListener(new InputFocusListener(this, originLayout, 0));
        this.destinationInput.setOnFocusChangeListener(new InputFocusListener(this, destinationLayout, 1));
        // Editor actions from the keyboard are handled only on the destination field.
        this.destinationInput.setOnEditorActionListener(new DestinationEditorListener(this, fragment));
        ((ImageView)view.findViewById(R.id.image_search_go)).setOnClickListener(new ViewActionListener(this, 0));
        ((ImageView)view.findViewById(R.id.image_origin_here)).setOnClickListener(new ViewActionListener(this, 1));
        ((ImageView)view.findViewById(R.id.image_destination_here)).setOnClickListener(new ViewActionListener(this, 2));
        ((ImageView)view.findViewById(R.id.image_swap)).setOnClickListener(new ViewActionListener(this, 3));
        ((ImageView)view.findViewById(R.id.image_close_panel)).setOnClickListener(new ViewActionListener(this, 4));
        // Starts empty until StepRowBuilder swaps in a fresh adapter at step 0.
        this.pagerAdapter = new ViewListPagerAdapter();
        this.progress = view.findViewById(R.id.progress);
        // "alarm" is the Context.ALARM_SERVICE name.
        this.alarmManager = (AlarmManager)this.activity.getSystemService("alarm");
        // Request code 0 with the receiver class as target; FLAG_MUTABLE lets the system fill in
        // the intent when it is sent.
        this.alarmIntent = PendingIntent.getBroadcast(this.activity, 0, new Intent(this.activity, VehicleAlarmReceiver.class), PendingIntent.FLAG_MUTABLE);
        // Loaded once and shared by the LCD label, lineTitle and, in showStopInfo, routeTitle.
        this.lcdFont = Typeface.createFromAsset(this.activity.getAssets(), "fonts/LCDPHONE.ttf");
        ((TextView)view.findViewById(R.id.text_lcd)).setTypeface(this.lcdFont);
        lineTitle.setTypeface(this.lcdFont);
        // The activity's empty layout also acts as a button, handled as action 5.
        this.activity.emptyLayout.setOnClickListener(new ViewActionListener(this, 5));
        // The search card holds the origin and destination form, the steps card the directions.
        this.searchPanel = this.fromCard;
        this.directionsPanel = this.stopCard;
        this.searchForm = this.contentLayout;
        this.routeSummary = view.findViewById(R.id.route_summary);
        this.streetViewImage = view.findViewById(R.id.streetView);
        this.stopCodeText = view.findViewById(R.id.stop_code_text);
        this.stopNameText = view.findViewById(R.id.stop_name_text);
        this.indicator = view.findViewById(R.id.step_indicator);
        // Set here because the indicator reads the pager directly and both views exist only after
        // lookup.
        this.indicator.pager = this.pager;
        // The line's service alerts (1 and 2 from the line service reply) use the next and last cards.
        this.firstAlertView = this.nextCard;
        this.secondAlertView = this.lastCard;
        String modeKey = this.activity.getString(R.string.pref_map_mode);
        // The saved map mode defaults to 0 when none is stored, which gives the home colors and
        // the app name.
        this.applyModeTheme(PreferenceManager.getDefaultSharedPreferences(this.activity).getInt(modeKey, 0));
    }

    /**
     * Shows the action_verso item with the given icon, or hides it when iconRes is null. A null
     * menu, or a menu without that item, is ignored.
     */
    public static void setMenuItemIcon(Menu menu, Integer iconRes) {
        MenuItem menuItem;
        if (menu == null || (menuItem = menu.findItem(R.id.action_verso)) == null) {
            return;
        }
        if (iconRes != null) {
            menuItem.setVisible(true);
            menuItem.setIcon(iconRes.intValue());
            return;
        }
        menuItem.setVisible(false);
    }

    /**
     * Trimmed, so a field holding only spaces gives an empty string.
     */
    public final String getDestinationText() {
        return this.destinationInput.getText().toString().trim();
    }

    /**
     * Trimmed the same way as getDestinationText.
     */
    public final String getOriginText() {
        return this.originInput.getText().toString().trim();
    }

    /**
     * Hides each of the seven cards that is currently visible, animating it first. Cards already
     * hidden are skipped, so no hide animation plays on them. The next and last cards use
     * scaleInAnimation; the other five use hideAnimation.
     */
    public final void hideCards() {
        CardView cardView = this.timeCard;
        // 0 is View.VISIBLE; the same test guards every card below.
        if (cardView.getVisibility() == 0) {
            cardView.startAnimation(this.hideAnimation);
            cardView.setVisibility(View.GONE);
        }
        cardView = this.detailCard;
        if (cardView.getVisibility() == 0) {
            cardView.startAnimation(this.hideAnimation);
            cardView.setVisibility(View.GONE);
        }
        cardView = this.fromCard;
        if (cardView.getVisibility() == 0) {
            cardView.startAnimation(this.hideAnimation);
            cardView.setVisibility(View.GONE);
        }
        cardView = this.toCard;
        if (cardView.getVisibility() == 0) {
            cardView.startAnimation(this.hideAnimation);
            cardView.setVisibility(View.GONE);
        }
        cardView = this.stopCard;
        if (cardView.getVisibility() == 0) {
            cardView.startAnimation(this.hideAnimation);
            cardView.setVisibility(View.GONE);
        }
        cardView = this.nextCard;
        if (cardView.getVisibility() == 0) {
            cardView.startAnimation(this.scaleInAnimation);
            cardView.setVisibility(View.GONE);
        }
        cardView = this.lastCard;
        if (cardView.getVisibility() == 0) {
            cardView.startAnimation(this.scaleInAnimation);
            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the map, stores the mode and its data in preferences, then recolors the theme. Null
     * data is stored as an empty string, so data from an earlier mode is always overwritten.
     */
    public final void persistMode(int mode, String data, boolean refresh) {
        this.mapFragment.resetMap(refresh);
        Integer boxedMode = mode;
        MainActivity mainActivity = this.activity;
        AppUtils.putPref(mainActivity, R.string.pref_map_mode, boxedMode);
        if (data != null) {
            AppUtils.putPref(mainActivity, R.string.pref_map_mode_data, data);
        } else {
            AppUtils.putPref(mainActivity, R.string.pref_map_mode_data, "");
        }
        this.applyModeTheme(mode);
    }

    /**
     * For modes 0 to 6, sets the menu button's normal and pressed colors and has the activity
     * animate its bar colors and title. Any other value changes nothing. For example, mode 4 gives
     * the nearby colors and the nearby title. Modes 0 and 5 share colors and differ only in title.
     */
    public final void applyModeTheme(int mode) {
        MainActivity mainActivity = this.activity;
        FloatingActionMenu floatingActionMenu = this.menu;
        switch (mode) {
            case 6: {
                floatingActionMenu.setMenuButtonColorNormalResId(R.color.mode_search);
                floatingActionMenu.setMenuButtonColorPressedResId(R.color.mode_search_dark);
                mainActivity.animateBarColors(R.color.mode_search, R.color.mode_search_dark, R.string.title_directions);
                return;
            }
            case 5: {
                floatingActionMenu.setMenuButtonColorNormalResId(R.color.mode_home);
                floatingActionMenu.setMenuButtonColorPressedResId(R.color.verso_as);
                mainActivity.animateBarColors(R.color.mode_home, R.color.verso_as, R.string.title_line);
                return;
            }
            case 4: {
                floatingActionMenu.setMenuButtonColorNormalResId(R.color.mode_nearby);
                floatingActionMenu.setMenuButtonColorPressedResId(R.color.mode_nearby_dark);
                mainActivity.animateBarColors(R.color.mode_nearby, R.color.mode_nearby_dark, R.string.title_nearby);
                return;
            }
            case 3: {
                floatingActionMenu.setMenuButtonColorNormalResId(R.color.mode_stop);
                floatingActionMenu.setMenuButtonColorPressedResId(R.color.mode_stop_dark);
                mainActivity.animateBarColors(R.color.mode_stop, R.color.mode_stop_dark, R.string.title_stop);
                return;
            }
            case 2: {
                floatingActionMenu.setMenuButtonColorNormalResId(R.color.mode_explore);
                floatingActionMenu.setMenuButtonColorPressedResId(R.color.mode_explore_dark);
                mainActivity.animateBarColors(R.color.mode_explore, R.color.mode_explore_dark, R.string.title_explore);
                return;
            }
            case 1: {
                floatingActionMenu.setMenuButtonColorNormalResId(R.color.mode_favorites);
                floatingActionMenu.setMenuButtonColorPressedResId(R.color.mode_favorites_dark);
                mainActivity.animateBarColors(R.color.mode_favorites, R.color.mode_favorites_dark, R.string.title_favorite_stops);
                return;
            }
            case 0: {
                floatingActionMenu.setMenuButtonColorNormalResId(R.color.mode_home);
                floatingActionMenu.setMenuButtonColorPressedResId(R.color.verso_as);
                mainActivity.animateBarColors(R.color.mode_home, R.color.verso_as, R.string.app_name);
                return;
            }
        }
    }

    /**
     * Hides the from and steps cards if they are visible. It then always plays the show animation
     * on the to card, even if that card was already visible.
     */
    public final void switchToFirstCard() {
        CardView cardView = this.fromCard;
        if (cardView.getVisibility() == 0) {
            cardView.startAnimation(this.hideAnimation);
            cardView.setVisibility(View.GONE);
        }
        cardView = this.stopCard;
        if (cardView.getVisibility() == 0) {
            cardView.startAnimation(this.hideAnimation);
            cardView.setVisibility(View.GONE);
        }
        cardView = this.toCard;
        cardView.startAnimation(this.showAnimation);
        cardView.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as switchToFirstCard, but the steps card is the one shown and the from and to
     * cards are hidden.
     */
    public final void switchToSecondCard() {
        CardView cardView = this.fromCard;
        if (cardView.getVisibility() == 0) {
            cardView.startAnimation(this.hideAnimation);
            cardView.setVisibility(View.GONE);
        }
        cardView = this.toCard;
        if (cardView.getVisibility() == 0) {
            cardView.startAnimation(this.hideAnimation);
            cardView.setVisibility(View.GONE);
        }
        cardView = this.stopCard;
        cardView.startAnimation(this.showAnimation);
        cardView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the soft keyboard for whichever view holds focus and clears focus from both inputs
     * before swapping the form and the spinner.
     */
    public final void setLoading(boolean loading) {
        MainActivity mainActivity = this.activity;
        View currentFocus = mainActivity.getCurrentFocus();
        if (currentFocus != null) {
            // "input_method" is the Context.INPUT_METHOD_SERVICE name.
            InputMethodManager inputMethodManager = (InputMethodManager)mainActivity.getSystemService("input_method");
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        this.originInput.clearFocus();
        this.destinationInput.clearFocus();
        View view = this.contentLayout;
        View progressView = this.progress;
        // While loading, the content is INVISIBLE rather than GONE, so it keeps its space and the
        // panel does not resize; the spinner becomes GONE again afterwards.
        if (loading) {
            progressView.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the trimmed items with three spaces between them. For example, [" 1 ", "R2"] builds "1
     * R2   ", and the final trim removes the trailing gap. An empty list gives an empty title.
     */
    public final void setScrollingTitle(List list) {
        String title = "";
        // The raw list is read as strings, so any element of another type throws when it is
        // reached.
        for (String item : (List<String>)list) {
            title = new StringBuilder(title).append(item.trim()).append("   ").toString();
        }
        String trimmedTitle = title.trim();
        TextView titleView = this.lineTitle;
        titleView.setText(trimmedTitle);
        // Selecting the view is what lets a marquee-styled TextView start scrolling.
        titleView.setSelected(true);
    }

    /**
     * Fills the activity's header from the line saved in preferences. When that line is found in
     * storage with a name, the info card shows the name and line colors, and the verso preference
     * picks which ends are shown. Otherwise the default app-name header is restored and the verso
     * menu item is hidden.
     */
    public final void updateLineInfo(Menu menu, boolean hideContent) {
        MainActivity mainActivity = this.activity;
        if (mainActivity == null) {
            return;
        }
        // The saved line is read as a Linea object stored under the current-line key.
        Linea savedLinea = (Linea)AppUtils.getPrefObject(mainActivity, mainActivity.getString(R.string.pref_key_current_line), Linea.class);
        if (savedLinea != null) {
            String separator = "";
            if (!savedLinea.equals("")) {
                Linea linea = TransitDao.findLinea(mainActivity, savedLinea);
                if (linea != null && linea.getNome() != null) {
                    mainActivity.emptyLayout.setVisibility(View.VISIBLE);
                    mainActivity.titleText.setVisibility(View.GONE);
                    mainActivity.toolbar.setTitle(null);
                    mainActivity.subtitleText.setText(linea.getNome());
                    mainActivity.subtitleText.setTextColor(AppUtils.resolveLineColorAlt(mainActivity, linea.getAzienda(), linea.getClasse()).intValue());
                    mainActivity.infoCard.setCardBackgroundColor(AppUtils.getLineColor(mainActivity, linea).intValue());
                    mainActivity.infoCard.setVisibility(View.VISIBLE);
                    // hideContent only ever hides the content layout here; it never shows it.
                    if (hideContent) {
                        mainActivity.contentLayout.setVisibility(View.GONE);
                    }
                    // pref_verso defaults to 0. Value 0 joins both ends in timeText, 1 puts
                    // departure in statusText and arrival in routeText, and 2 swaps them. Any
                    // other value leaves those views and the menu icon as they were.
                    int displayMode = AppUtils.getPrefInt(mainActivity, 0, mainActivity.getString(R.string.pref_verso));
                    if (displayMode != 0) {
                        if (displayMode != 1) {
                            if (displayMode == 2) {
                                RoutePanel.setMenuItemIcon(menu, R.drawable.ic_verso_di);
                                mainActivity.timeText.setVisibility(View.GONE);
                                mainActivity.statusText.setText(linea.getArrivo());
                                mainActivity.routeText.setText(linea.getPartenza());
                                mainActivity.statusText.setVisibility(View.VISIBLE);
                                mainActivity.routeText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            RoutePanel.setMenuItemIcon(menu, R.drawable.ic_verso_as);
                            mainActivity.timeText.setVisibility(View.GONE);
                            mainActivity.statusText.setText(linea.getPartenza());
                            mainActivity.routeText.setText(linea.getArrivo());
                            mainActivity.statusText.setVisibility(View.VISIBLE);
                            mainActivity.routeText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        RoutePanel.setMenuItemIcon(menu, R.drawable.ic_verso_both);
                        // " - " is used only when both ends are non-empty; for example, departure
                        // A and arrival B give "A - B". Otherwise the ends are joined with no
                        // separator.
                        String joiner = linea.getPartenza() != null && linea.getPartenza().length() != 0 && linea.getArrivo() != null
                                && linea.getArrivo().length() != 0 ? " - " : separator;
                        mainActivity.timeText.setText(linea.getPartenza() + joiner + linea.getArrivo());
                        mainActivity.timeText.setVisibility(View.VISIBLE);
                        mainActivity.statusText.setVisibility(View.GONE);
                        mainActivity.routeText.setVisibility(View.GONE);
                    }
                    return;
                }
                // Reached when the saved line is not found in storage or has no name.
                mainActivity.emptyLayout.setVisibility(View.GONE);
                mainActivity.titleText.setVisibility(View.VISIBLE);
                mainActivity.timeText.setText(R.string.app_name);
                mainActivity.timeText.setVisibility(View.VISIBLE);
                mainActivity.statusText.setVisibility(View.GONE);
                mainActivity.routeText.setVisibility(View.GONE);
                mainActivity.contentLayout.setVisibility(View.GONE);
                RoutePanel.setMenuItemIcon(menu, null);
                return;
            }
        }
        // Reached when no line is saved.
        mainActivity.emptyLayout.setVisibility(View.GONE);
        mainActivity.titleText.setVisibility(View.VISIBLE);
        mainActivity.timeText.setText(R.string.app_name);
        mainActivity.timeText.setVisibility(View.VISIBLE);
        mainActivity.statusText.setVisibility(View.GONE);
        mainActivity.routeText.setVisibility(View.GONE);
        mainActivity.contentLayout.setVisibility(View.GONE);
        RoutePanel.setMenuItemIcon(menu, null);
    }

    /**
     * Fills the detail card for a stop marker on the saved line. It looks up both stop codes from
     * the snippet, shows the second stop's code in bold with its name, colors the badge by
     * direction and puts that stop's order number in the badge.
     */
    public final void showStopInfo(Marker marker, boolean animate) {
        Context context = this.activity;
        Linea linea = (Linea)AppUtils.getPrefObject(context, context.getString(R.string.pref_key_current_line), Linea.class);
        // A null, empty or "-" snippet leaves the card untouched.
        if (marker.getSnippet() != null && !marker.getSnippet().equals("") && !marker.getSnippet().equals("-")) {
            // The snippet holds the two stop codes separated by "-"
            String fromCode = marker.getSnippet().substring(0, marker.getSnippet().indexOf("-"));
            String toCode = marker.getSnippet().substring(marker.getSnippet().indexOf("-") + 1);
            Objects.toString(linea);
            marker.getTitle();
            marker.getPosition().toString();
            // Both codes must be non-empty, so "123-" or "-456" shows nothing; a missing saved
            // line also shows nothing.
            if (linea != null && !fromCode.equals("") && !toCode.equals("")) {
                Palina palina = TransitDao.getPercorsoPalina(context, linea.getNome(), fromCode);
                Percorso percorso = TransitDao.getPercorsoPalina(context, linea.getNome(), toCode);
                // The texts are filled only when both stops are found on the saved line's route.
                if (palina != null && percorso != null) {
                    Location start = new Location("starting point");
                    start.setLatitude(palina.getLat());
                    start.setLongitude(palina.getLon());
                    Location end = new Location("ending point");
                    end.setLatitude(percorso.getLat());
                    end.setLongitude(percorso.getLon());
                    start.bearingTo(end);
                    Spanned spanned = Html.fromHtml("<b>" + percorso.getCodice() + "</b> " + percorso.getNome());
                    TextView titleView = this.routeTitle;
                    titleView.setText(spanned);
                    titleView.setTypeface(this.lcdFont);
                    titleView.setSelected(true);
                    // The direction of the second stop, checked against 1, picks the badge: the
                    // "as" background when it matches, the "di" background otherwise.
                    boolean matches = LogLevels.hasVerso(TransitDao.getVerso(context, linea.getNome(), toCode), 1);
                    TextView badge = this.timeText;
                    if (matches) {
                        badge.setBackgroundResource(R.drawable.bg_badge_as);
                    } else {
                        badge.setBackgroundResource(R.drawable.bg_badge_di);
                    }
                    badge.setText("" + percorso.getOrd());
                    // Without animate the texts still update, but the card's visibility is left as
                    // it was.
                    if (animate) {
                        CardView cardView = this.detailCard;
                        cardView.startAnimation(this.showAnimation);
                        cardView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
