/*
 * Plain holder for the views of one news row, kept in the row's tag for reuse.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public final class ArrayRowHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView dateView;
    public ImageView imageView;
    public ImageView iconView;
}
