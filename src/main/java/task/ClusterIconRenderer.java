/*
 * Draws each route stop's marker by filling one shared inflated view and letting IconGenerator
 * rasterise it; clusters keep the library's default icon and only get a new title. Because the
 * view is reused, the label and colour are set right before makeIcon in every call. makeIcon draws
 * into a new bitmap, so later stops do not change earlier markers.
 */
package task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import de.hdodenhof.circleimageview.CircleImageView;
import it.velbenor.lab.citybusnapoli.dao.Percorso;
import it.velbenor.lab.citybusnapoli.R;

/**
 * Renders the stops of a line route. A stop's marker shows its order in a circle coloured by
 * direction; its title is the stop as JSON and its snippet "verso-ord", the form the map screen
 * parses back. A cluster's marker is titled "C".
 */
public class ClusterIconRenderer extends DefaultClusterRenderer<Percorso> {
    public final Context context;
    public final IconGenerator iconGenerator;
    public final View stopView;

    public ClusterIconRenderer(Context context, GoogleMap map, ClusterManager<Percorso> manager) {
        super(context, map, manager);
        this.context = context;
        this.iconGenerator = new IconGenerator(context);
        // Inflated once with no parent and shared by every stop.
        this.stopView = LayoutInflater.from(context).inflate(R.layout.marker_stop, null);
        this.iconGenerator.setContentView(this.stopView);
        // A null background drops the generator's default bubble frame, so only the circle shows.
        this.iconGenerator.setBackground(null);
    }

    @Override
    protected void onBeforeClusterItemRendered(Percorso item, MarkerOptions markerOptions) {
        ((TextView) this.stopView.findViewById(R.id.stop_label)).setText(String.valueOf(item.getOrd()));
        CircleImageView circle = this.stopView.findViewById(R.id.stop_circle);
        // Any other verso, null included, gets the descending colour; the constant is the receiver
        // of equals, so a null verso does not throw.
        circle.setFillColorResource(Percorso.VERSO_ASCENDENTE.equals(item.getVerso()) ? R.color.verso_as : R.color.verso_di);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(this.iconGenerator.makeIcon()));
        markerOptions.title(item.toString());
        // Verso, hyphen, then order: ord 7 gives the verso followed by "-7".
        markerOptions.snippet(item.getVerso() + "-" + item.getOrd());
        // Centres the icon on the stop instead of using the default bottom-centre anchor.
        markerOptions.anchor(0.5F, 0.5F);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<Percorso> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);
        markerOptions.title("C");
    }
}
