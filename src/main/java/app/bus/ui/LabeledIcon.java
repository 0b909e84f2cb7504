/*
 * Holds a title string and a Drawable icon in two final fields.
 */
package app.bus.ui;

import android.graphics.drawable.Drawable;

public final class LabeledIcon {
    public final String title;
    public final Drawable icon;

    public LabeledIcon(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }
}
