/*
 * Unlike the route renderer, it builds no icon pieces itself. Single stops all share dotIcon, and
 * each cluster redraws clusterView with its size, so rendering before those fields are set throws
 * NullPointerException.
 */
package task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.R;

/**
 * Renders the stops of the visible area. A stop is a dot; its title is the stop as JSON and its
 * snippet a bare number, the form the map screen parses back. A cluster shows its size on
 * clusterView and is titled "C". The map screen sets the public fields before the first render.
 */
public class HubClusterRenderer extends DefaultClusterRenderer<Palina> {
    public Activity activity;
    public IconGenerator iconGenerator;
    public View clusterView;
    public Bitmap dotIcon;

    public HubClusterRenderer(Context context, GoogleMap map, ClusterManager<Palina> manager) {
        super(context, map, manager);
    }

    @Override
    protected void onBeforeClusterItemRendered(Palina item, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(this.dotIcon));
        markerOptions.title(item.toString());
        // A bare number with no hyphen, unlike the verso-ord snippet of ClusterIconRenderer.
        markerOptions.snippet(String.valueOf(item.getTipo()));
        markerOptions.anchor(0.5F, 0.5F);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<Palina> cluster, MarkerOptions markerOptions) {
        ((TextView) this.clusterView.findViewById(R.id.stop_label)).setText(String.valueOf(cluster.getSize()));
        this.iconGenerator.setContentView(this.clusterView);
        // Reset on every cluster so the default bubble frame never appears, whatever the generator
        // held before.
        this.iconGenerator.setBackground(null);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(this.iconGenerator.makeIcon()));
        markerOptions.title("C");
        markerOptions.anchor(0.5F, 0.5F);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<Palina> cluster) {
        // Overrides the library's default minimum, so a pair of stops is already drawn as a
        // cluster and only a lone stop is drawn as a dot.
        return cluster.getSize() > 1;
    }
}
