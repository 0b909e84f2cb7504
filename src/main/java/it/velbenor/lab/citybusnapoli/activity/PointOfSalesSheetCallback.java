/*
 * Keeps the points-of-sale map's bottom padding and floating button in step with the bottom
 * sheet's state. Because map padding shifts the camera's centre and the map controls, they stay
 * clear of the sheet. It works on the activity's googleMap and floatingButton fields and does
 * nothing while googleMap is null.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import display.DensityUtils;

public final class PointOfSalesSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    public final PointOfSalesActivity activity;

    public PointOfSalesSheetCallback(PointOfSalesActivity pointOfSalesActivity) {
        this.activity = pointOfSalesActivity;
    }

    /**
     * Slide progress is ignored. Changes are applied only once the sheet reaches a state.
     */
    @Override // com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
    public final void onSlide(View view, float slideOffset) {
    }

    @Override // com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
    public final void onStateChanged(View view, int newState) {
        PointOfSalesActivity pointOfSalesActivity = this.activity;
        // The map may not be ready when the sheet first changes state. Skipping avoids a null
        // dereference and leaves the button's visibility as it was.
        if (pointOfSalesActivity.googleMap != null) {
            switch (newState) {
                // Expanded gives 340dp padding, collapsed 88dp, and hidden no padding with the
                // button gone. Dragging and settling leave everything unchanged.
                case BottomSheetBehavior.STATE_EXPANDED:
                    // setPadding takes pixels, so the dp values are converted for the screen
                    // density first.
                    pointOfSalesActivity.googleMap.setPadding(0, 0, 0, DensityUtils.dpToPx(pointOfSalesActivity, 340));
                    pointOfSalesActivity.floatingButton.setVisibility(View.VISIBLE);
                    return;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    pointOfSalesActivity.googleMap.setPadding(0, 0, 0, DensityUtils.dpToPx(pointOfSalesActivity, 88));
                    pointOfSalesActivity.floatingButton.setVisibility(View.VISIBLE);
                    return;
                case BottomSheetBehavior.STATE_HIDDEN:
                    pointOfSalesActivity.floatingButton.setVisibility(View.GONE);
                    pointOfSalesActivity.googleMap.setPadding(0, 0, 0, 0);
                    return;
                default:
                    return;
            }
        }
    }
}
