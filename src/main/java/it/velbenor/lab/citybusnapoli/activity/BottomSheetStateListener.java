/*
 * Pads the bottom of the ParkingsActivity map to match its bottom sheet's state, so map controls
 * stay clear of the sheet, and shows the floating button only while the sheet is visible.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import display.DensityUtils;

public final class BottomSheetStateListener extends BottomSheetBehavior.BottomSheetCallback {
    public final ParkingsActivity activity;

    public BottomSheetStateListener(ParkingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(View bottomSheet, int state) {
        // While map is null, state changes are dropped, and this listener never replays them
        // later.
        if (this.activity.map != null) {
            switch (state) {
                // Dragging and settling fall to default and are ignored.
                case BottomSheetBehavior.STATE_EXPANDED:
                    // 340 dp is converted to pixels for the screen density, so at density 2 the
                    // padding is 680 px; collapsed uses 88 dp, which is 176 px.
                    this.activity.map.setPadding(0, 0, 0, DensityUtils.dpToPx(this.activity, 340));
                    this.activity.fab.setVisibility(View.VISIBLE);
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    this.activity.map.setPadding(0, 0, 0, DensityUtils.dpToPx(this.activity, 88));
                    this.activity.fab.setVisibility(View.VISIBLE);
                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    this.activity.fab.setVisibility(View.GONE);
                    this.activity.map.setPadding(0, 0, 0, 0);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Slide progress is not used; only the settled states above change anything.
     */
    @Override
    public final void onSlide(View bottomSheet, float slideOffset) {

    }

}
