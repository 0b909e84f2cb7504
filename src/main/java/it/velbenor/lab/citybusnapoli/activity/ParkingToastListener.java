/*
 * Shows a short toast in ParkingsActivity whose text resource depends on action. Actions 0 to 5
 * each map to their own string, and any other value falls back to PARKING_GENERAL.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.view.View;
import android.widget.Toast;

import it.velbenor.lab.citybusnapoli.R;

public final class ParkingToastListener implements View.OnClickListener {
    public final int action;
    public final ParkingsActivity activity;

    public ParkingToastListener(ParkingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // One instance always shows the same message, so each view gets its own listener; for
        // example, action 0 shows PARKING_AVAILABILITY and 5 shows PP_IN_THE_STREET.
        switch (this.action) {
            case 0:
                Toast.makeText(activity, R.string.PARKING_AVAILABILITY, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(activity, R.string.ROAD_OPEN, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(activity, R.string.ROAD_CONDITION, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(activity, R.string.ROAD_CLOSURE, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(activity, R.string.PP_FREE, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(activity, R.string.PP_IN_THE_STREET, Toast.LENGTH_SHORT).show();
                break;
            // Negative or out-of-range actions, such as 6 or -1, land here rather than failing.
            default:
                Toast.makeText(activity, R.string.PARKING_GENERAL, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
