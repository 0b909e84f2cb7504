package task;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

/**
 * Clustering algorithm of the map's cluster managers: items closer than the algorithm's distance
 * on screen are grouped.
 */
public class ClusterAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {
}
