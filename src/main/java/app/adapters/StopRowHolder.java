/*
 * Caches a StopAdapter row's views; favoriteToggle drives the stop alarm and alarmToggle the
 * favorite removal.
 */
package app.adapters;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

public final class StopRowHolder {

    public TextView codeView;
    public TextView nameView;
    public ImageView streetViewImage;
    public ToggleButton favoriteToggle;
    public ToggleButton alarmToggle;
    public ImageButton mapButton;
}
