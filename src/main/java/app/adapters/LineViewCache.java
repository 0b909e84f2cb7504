/*
 * Plain holder for the image view and name view of one line row.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public final class LineViewCache {

    public ImageView imageView;
    public TextView nameView;

}
