/*
 * Shows a list of Palina stops, each row with code, name, a street view picture, a map button and
 * two toggles. The constructor fills blank stop names from TransitDao, loads the LCD font once,
 * and prepares the AlarmManager and the broadcast PendingIntent that AlarmToggleListener
 * schedules. getView attaches RowClickListener to the picture and map button and
 * AlarmToggleListener to both toggles. It sets each toggle's state with its listener detached, so
 * binding fires no callbacks. favoriteToggle is checked only for the stop saved as the current
 * alarm.
 */
package app.adapters;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import app.bus.ui.PalinaListCallback;
import app.repo.TransitDao;
import app.util2.AppUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import it.velbenor.lab.citybusnapoli.GiraApplication;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.alarm.VehicleAlarmReceiver;
import it.velbenor.lab.citybusnapoli.dao.Palina;

import java.util.ArrayList;

public final class StopAdapter extends ArrayAdapter {

    public final Typeface lcdTypeface;
    public final FragmentActivity activity;
    /**
     * The same list is passed to the ArrayAdapter base, so removals made through it change the
     * count the base reports.
     */
    public final ArrayList stops;

    public final PalinaListCallback favoriteStops;
    public final PalinaListCallback pinnedStops;
    public final AlarmManager alarmManager;

    // Pending intent for the alarm receiver
    public final PendingIntent alarmIntent;

    public StopAdapter(FragmentActivity context, ArrayList dataSet, PalinaListCallback favorite, PalinaListCallback pinned) {
        super(context, R.layout.adapter_collection_item, dataSet);
        activity = context;
        stops = dataSet;
        favoriteStops = favorite;
        pinnedStops = pinned;
        lcdTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/LCDPHONE.ttf");
        // Fill in name of stops if not given
        for (Palina t : (ArrayList<Palina>) dataSet) {
            // Stops with an empty name take the name of the stop TransitDao.findPalina returns;
            // the change is made on the Palina objects in dataSet themselves.
            if (t.getNome().equals("")) {
                t.setNome(TransitDao.findPalina(context, t).getNome());
            }
        }
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(activity,
                VehicleAlarmReceiver.class);
        // Request code 0 and an intent for VehicleAlarmReceiver mean every StopAdapter builds an
        // equal PendingIntent. A cancel from one adapter therefore also clears a schedule set by
        // another.
        alarmIntent = PendingIntent.getBroadcast(activity, 0,
                notificationIntent, PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        View listItem = view;
        StopRowHolder stopRowHolder;
        if (listItem == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            listItem = inflater.inflate(R.layout.adapter_collection_item, null);
            stopRowHolder = new StopRowHolder();
            stopRowHolder.codeView = listItem.findViewById(R.id.fermataNumTxt);
            stopRowHolder.nameView = listItem.findViewById(R.id.fermataNomeTxt);
            stopRowHolder.streetViewImage = listItem.findViewById(R.id.streetView);
            stopRowHolder.favoriteToggle = listItem.findViewById(R.id.favoriteBtn);
            stopRowHolder.alarmToggle = listItem.findViewById(R.id.favoriteBtn2);
            stopRowHolder.mapButton = listItem.findViewById(R.id.mapButton);
            listItem.setTag(stopRowHolder);
        } else {
            stopRowHolder = (StopRowHolder) listItem.getTag();
        }
        // Listeners are created on every bind, so a recycled row always carries its current pos.
        stopRowHolder.streetViewImage.setOnClickListener(new RowClickListener(this, pos, 0));
        stopRowHolder.mapButton.setOnClickListener(new RowClickListener(this, pos, 1));
        // The code is wrapped in <b> and parsed by Html.fromHtml to render bold.
        stopRowHolder.codeView.setText(Html.fromHtml("<b>" + ((Palina) stops.get(pos)).getCodice() + "</b> "));
        stopRowHolder.codeView.setTypeface(lcdTypeface);
        stopRowHolder.nameView.setText(((Palina) stops.get(pos)).getNome());
        stopRowHolder.nameView.setTypeface(lcdTypeface);
        stopRowHolder.nameView.setSelected(true); // Fix for horizontal marquee scroll
        // Load the street view picture of the stop
        final RequestCreator imageRequest = Picasso.with(getContext())
                .load(GiraApplication.baseUrl + "/paline/" + ((Palina) stops.get(pos)).getAziendaNome() + "/" + ((Palina) stops.get(pos)).getCodice() + "/streetview");
        // The picture is requested from GiraApplication.baseUrl plus /paline/, the company name,
        // the stop code and /streetview; noFade shows it without Picasso's fade-in.
        imageRequest.noFade();
        imageRequest.into(stopRowHolder.streetViewImage);

        // set the listener to null
        stopRowHolder.alarmToggle.setOnCheckedChangeListener(null);
        // Update the toggle
        stopRowHolder.alarmToggle.setChecked(true);

        // Mode 0 is the favorites branch. The toggle was checked above with no listener, so every
        // listed stop shows as a favorite and unchecking removes it.
        AlarmToggleListener alarmListener = new AlarmToggleListener(this, pos, 0);

        //set the listener back
        stopRowHolder.alarmToggle.setOnCheckedChangeListener(alarmListener);

        // Favorite toggle
        AlarmToggleListener favoriteListener = new AlarmToggleListener(this, pos, 1);

        // Mode 1 makes favoriteToggle the stop-alarm switch.
        String alarmKey = activity.getString(R.string.pref_alarm_palina);
        Palina stopFromResource = (Palina) AppUtils.getPrefObject(activity, alarmKey, Palina.class);
        // A row matches the saved alarm stop when codice is equal and getAzienda compares equal
        // with ==.
        if (stopFromResource != null && stopFromResource.getCodice().equals(((Palina) stops.get(pos)).getCodice()) && stopFromResource.getAzienda() == ((Palina) stops.get(pos)).getAzienda()) {
            stopRowHolder.favoriteToggle.setOnCheckedChangeListener(null);
            stopRowHolder.favoriteToggle.setChecked(true);
            stopRowHolder.favoriteToggle.setOnCheckedChangeListener(favoriteListener);
        } else {
            stopRowHolder.favoriteToggle.setOnCheckedChangeListener(null);
            stopRowHolder.favoriteToggle.setChecked(false);
            stopRowHolder.favoriteToggle.setOnCheckedChangeListener(favoriteListener);
        }

        return listItem;
    }
}
