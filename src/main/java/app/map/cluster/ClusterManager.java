/*
 * Groups map items into clusters off the main thread and hands the result to a renderer. On camera
 * idle it starts reclustering, but only when the camera's g value has changed since the last run.
 * startClustering cancels any running ClusterTask and starts a new one on the AsyncTask thread
 * pool. The task locks the algorithm while computing and passes the clusters to the renderer on
 * the main thread. Marker and info-window clicks go straight to the MarkerManager.
 */
package app.map.cluster;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.cluster.DelegatingAlgorithm;
import app.cluster.NonHierarchicalDistanceBasedAlgorithm;
import app.cluster.PreCachingAlgorithmDecorator;
import mapmodel.MapMarker;
import maps.GoogleMapWrapper;
import markers.MarkerManager;
import render.ClusterRenderer;
import render.DefaultClusterRenderer;

public final class ClusterManager<T extends ClusterItem> implements GoogleMapWrapper.OnMarkerClickListener,
        GoogleMapWrapper.OnCameraIdleListener, GoogleMapWrapper.OnInfoWindowClickListener {
    /**
     * Owns the map markers; the two groups below are created from it and share its click routing.
     */
    public final MarkerManager markerCollection;

    /**
     * Only startClustering takes the write lock here; it makes cancelling and replacing
     * clusterTask happen one thread at a time.
     */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public GoogleMapWrapper map;

    public final MarkerManager.MarkerGroup clusterMarkers;
    public final MarkerManager.MarkerGroup itemMarkers;

    public ClusterRenderer<T> renderer;

    /**
     * A distance-based algorithm wrapped first in a pre-caching decorator and then in a delegating
     * one; ClusterTask calls only the outermost one.
     */
    public DelegatingAlgorithm clusterAlgorithm;

    /**
     * Replaced on each startClustering call; only the latest task is meant to deliver results.
     */
    public ClusterTask clusterTask;
    /**
     * Null until the first onCameraIdle, which makes that first call always cluster.
     */
    public CameraPosition lastCameraPosition;

    public ClusterClickListener<T> clusterClickListener;
    public ClusterInfoWindowClickListener<T> clusterInfoWindowListener;
    public ClusterItemClickListener<T> itemClickListener;
    public ClusterItemInfoWindowListener<T> itemInfoWindowListener;


    public ClusterManager(Context context, GoogleMapWrapper map) {
        this.map = map;

        markerCollection = new MarkerManager(map);
        clusterMarkers = markerCollection.new MarkerGroup();
        itemMarkers = markerCollection.new MarkerGroup();

        // The renderer receives this half-built manager, so initialize() is deferred to the end of
        // the constructor, after every field is set.
        renderer = new DefaultClusterRenderer<T>(context, map, this);

        clusterAlgorithm = new DelegatingAlgorithm<T>(new PreCachingAlgorithmDecorator<T>(new NonHierarchicalDistanceBasedAlgorithm<T>()));

        clusterTask = new ClusterTask();

        renderer.initialize();
    }

    public interface ClusterItemClickListener<T extends ClusterItem> {
        void onClusterItemClick(T item);
    }

    public interface ClusterClickListener<T extends ClusterItem> {
        void onClusterClick(Cluster<T> cluster);
    }

    public interface ClusterItemInfoWindowListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(ClusterItem item);
    }

    public interface ClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster cluster);
    }

    public interface ClusterUpdateListener<T extends ClusterItem> {
        void onUpdated();
    }

    public interface CameraListener<T extends ClusterItem> {

    }

    @Override
    public boolean onMarkerClick(MapMarker marker) {
        return markerCollection.handleMarkerClick(marker);
    }

    @Override
    public void onInfoWindowClick(MapMarker marker) {
        markerCollection.handleInfoWindowClick(marker);
    }

    /**
     * Runs the clustering algorithm in a background thread, then re-paints when results come back.
     */
    public final class ClusterTask extends AsyncTask<Float, Void, Set<? extends Cluster<T>>> {
        @Override
        protected Set<? extends Cluster<T>> doInBackground(Float... zoom) {
            // The field is read once into a local so the lock and unlock calls act on the same
            // algorithm.
            DelegatingAlgorithm algorithm = clusterAlgorithm;
            algorithm.lock();
            try {
                return algorithm.getClusters(zoom[0]);
            } finally {
                // Unlocking in finally releases the lock even when getClusters throws.
                algorithm.unlock();
            }
        }

        @Override
        protected void onPostExecute(Set<? extends Cluster<T>> clusters) {
            // Runs on the main thread; AsyncTask skips this for a cancelled task, so results from
            // a replaced task never reach the renderer.
            renderer.update(clusters);
        }
    }


    public void startClustering() {
        lock.writeLock().lock();

        try {
            // Attempt to cancel the in-flight request.
            clusterTask.cancel(true);
            clusterTask = new ClusterTask();
            // Passes the camera position's g value, which doInBackground reads as zoom[0].
            clusterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, map.getCameraPosition().g);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void onCameraIdle() {
        // The renderer is notified first, whether or not clustering is restarted below.
        if (renderer instanceof GoogleMapWrapper.OnCameraIdleListener) {
            ((GoogleMapWrapper.OnCameraIdleListener) renderer).onCameraIdle();
        }

        // Don't re-compute clusters if the map has just been panned/tilted/rotated.
        CameraPosition position = map.getCameraPosition();
        // Example: if the last g was 10 and it is still 10 after a pan, nothing is recomputed; if
        // it becomes 11, the position is saved and clustering restarts.
        if (lastCameraPosition == null || lastCameraPosition.g != position.g) {
            lastCameraPosition = map.getCameraPosition();
            startClustering();
        }
    }

}
