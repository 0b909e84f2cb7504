/*
 * Bare holder for a route row. All binding happens in RouteAdapter.
 */
package app.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class RouteViewHolder extends RecyclerView.ViewHolder {

    public RouteViewHolder(@NonNull View itemView) {
        super(itemView);
    }

}
