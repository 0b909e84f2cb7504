/*
 * Multiplies by the display density and rounds to the nearest pixel. For example, 10 dp at density
 * 2.75 is 27.5, which rounds to 28.
 */
package display;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the screen of the given context.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
