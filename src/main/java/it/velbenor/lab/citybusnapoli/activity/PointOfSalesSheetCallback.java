package it.velbenor.lab.citybusnapoli.activity;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import display.DensityUtils;

/**
 * Keeps the map's bottom padding and the directions button in step with the point-of-sale sheet.
 */
public final class PointOfSalesSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    public final PointOfSalesActivity activity;

    public PointOfSalesSheetCallback(PointOfSalesActivity pointOfSalesActivity) {
        this.activity = pointOfSalesActivity;
    }

    @Override // com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
    public final void onSlide(View view, float slideOffset) {
    }

    @Override // com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
    public final void onStateChanged(View view, int newState) {
        PointOfSalesActivity pointOfSalesActivity = this.activity;
        // Sheet callbacks that arrive before the map is set are ignored.
        if (pointOfSalesActivity.googleMap != null) {
            switch (newState) {
                // State 3 is expanded (340dp padding), 4 is collapsed (88dp), and 5 is hidden (no
                // padding, button gone). Dragging and settling leave everything unchanged.
                case 3:
                    pointOfSalesActivity.googleMap.setPadding(0, 0, 0, DensityUtils.dpToPx(pointOfSalesActivity, 340));
                    pointOfSalesActivity.floatingButton.setVisibility(0);
                    return;
                case 4:
                    pointOfSalesActivity.googleMap.setPadding(0, 0, 0, DensityUtils.dpToPx(pointOfSalesActivity, 88));
                    pointOfSalesActivity.floatingButton.setVisibility(0);
                    return;
                case 5:
                    pointOfSalesActivity.floatingButton.setVisibility(8);
                    pointOfSalesActivity.googleMap.setPadding(0, 0, 0, 0);
                    return;
                default:
                    return;
            }
        }
    }
}
