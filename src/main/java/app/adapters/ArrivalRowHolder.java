/*
 * Caches an arrival row's two text views for LineArrayAdapter's mode-0 rows.
 */
package app.adapters;

import android.widget.TextView;

public final class ArrivalRowHolder {

    public TextView lineView;
    public TextView timeView;

}
