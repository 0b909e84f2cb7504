/*
 * Plain holder for a university row's name text and favourite icon.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public final class UniversityRowHolder {
    public TextView nameView;
    public ImageView favoriteView;
}
