/*
 * Shows one row per route alternative, each row a horizontal list of steps drawn by a
 * DirectionsStepAdapter. directions and segments must be set before binding and must line up by
 * index. Row n takes its steps from segments element n and its duration label from the first leg
 * of route n. A row click goes to RouteRowClickListener with the row's position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bus.ui.ChoiceClickListener;
import com.google.maps.model.DirectionsResult;

import it.velbenor.lab.citybusnapoli.R;

import java.util.ArrayList;
import java.util.List;

public final class RouteAdapter extends RecyclerView.Adapter {

    public DirectionsResult directions;
    public ArrayList segments;
    public int selected;
    public ChoiceClickListener choiceListener = null;

    @Override
    public final int getItemCount() {
        // The row count comes from segments, so directions.routes needs at least that many
        // entries.
        return segments.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String label = directions.routes[position].legs[0].duration.humanReadable;
        RecyclerHostLayout host = (RecyclerHostLayout) holder.itemView;
        List steps = (List) segments.get(position);
        // A new step adapter is built on each bind, carrying the row's steps, position, duration
        // label, choice callback and this adapter as selection.
        DirectionsStepAdapter stepAdapter = new DirectionsStepAdapter();
        stepAdapter.steps = steps;
        stepAdapter.callback = choiceListener;
        stepAdapter.selectedIndex = position;
        stepAdapter.selectedLabel = label;
        stepAdapter.selection = this;
        host.setAdapter(stepAdapter);
        holder.itemView.setOnClickListener(new RouteRowClickListener(this, position));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerHostLayout host = new RecyclerHostLayout(context);
        // The layout is inflated into the host itself, then its inner RecyclerView is made
        // horizontal before the holder wraps the host.
        LayoutInflater.from(context).inflate(R.layout.recycler_host_layout, host);
        RecyclerView recyclerView = host.findViewById(R.id.recycler_view);
        LinearLayoutManager recyclerManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(recyclerManager);
        RouteViewHolder holder = new RouteViewHolder(host);
        return holder;
    }
}
