/*
 * Bare holder; DirectionsStepAdapter reads views from its ResultCardLayout itemView.
 */
package app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class StepViewHolder extends RecyclerView.ViewHolder {

    public StepViewHolder(View itemView) {
        super(itemView);
    }

}
