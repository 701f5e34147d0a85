/*
 * Keeps a map's pins in the clustering library's algorithm and refreshes the marker already drawn
 * for a pin. addOrUpdatePin first restyles any existing single marker through updateMarker, which
 * asks the renderer for the title, icon and z-index. It then adds the pin to the algorithm while
 * holding the algorithm's lock. reset logs counts, then empties both the user-id map and the
 * algorithm. Neither method starts a clustering pass itself.
 */
package app.googlemap.cluster;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.milalia.eptt.android.googlemap.domain.MapPin;
import com.milalia.eptt.jcommon.Debugger;

import app.util.CommonUtils;

import java.util.HashMap;

public final class PinClusterManager {
   public final ClusterManager<MapPin> clusterAlgorithm;
   public final PinClusterRenderer renderer;
   /**
    * Keyed by participant user id. addOrUpdatePin removes the pin's key and reset clears the map.
    * Its size is the first number reset logs.
    */
   public final HashMap<Integer, MapPin> pinsByUserId;

   public PinClusterManager(ClusterManager<MapPin> clusterAlgorithm, PinClusterRenderer renderer) {
      this.clusterAlgorithm = clusterAlgorithm;
      this.renderer = renderer;
      this.pinsByUserId = new HashMap<>();
   }

   /**
    * Acts only on a pin the renderer already shows as its own marker. If the renderer is null or
    * returns no marker, nothing changes.
    */
   public final void updateMarker(MapPin pin) {
      PinClusterRenderer baseRenderer = this.renderer;
      Marker marker;
      if (baseRenderer == null) {
         marker = null;
      } else {
         marker = baseRenderer.getMarker(pin);
      }
      if (marker != null) {
         // A pin without a valid location is hidden instead of moved. The position is written only
         // while the marker is visible, so a hidden marker keeps its last position.
         marker.setVisible(pin.hasValidLocation());
         if (marker.isVisible()) {
            marker.setPosition(pin.getPosition());
         }

         PinClusterRenderer pinRenderer = this.renderer;
         String title = null;
         if (pinRenderer != null) {
            title = pinRenderer.getPinTitle(pin);
         }

         marker.setTitle(title);
         pinRenderer = this.renderer;
         BitmapDescriptor icon = null;
         if (pinRenderer != null) {
            icon = pinRenderer.getUserIcon(pin);
         }

         marker.setIcon(icon);
         pinRenderer = this.renderer;
         // The renderer's scale doubles as the z-index: 4 for a talking pin in a selected transmit
         // call, 2 for an emergency pin, otherwise 1. It is also 1 when no renderer is set.
         float zIndex;
         if (pinRenderer == null) {
            zIndex = 1.0F;
         } else {
            zIndex = pinRenderer.getPinScale(pin);
         }

         marker.setZIndex(zIndex);
      }

   }

   /**
    * Returns the algorithm's own addItem result. The existing marker is restyled before the item
    * is added, so a pin already drawn on the map changes at once.
    */
   public final boolean addOrUpdatePin(MapPin pin) {
      CommonUtils.checkNotNullParam(pin, "pin");
      this.pinsByUserId.remove(pin.participant.userId);
      this.updateMarker(pin);
      Algorithm<MapPin> algorithm = this.clusterAlgorithm.getAlgorithm();
      // The unlock sits in finally, so a throwing addItem cannot leave the algorithm locked for
      // later clustering or for reset.
      algorithm.lock();

      boolean added;
      try {
         added = algorithm.addItem(pin);
      } finally {
         algorithm.unlock();
      }

      return added;
   }

   /**
    * The log shows, in order, the pins map size, the cluster marker count and the single marker
    * count, all read before anything is cleared. Markers already on the map are not removed here.
    */
   public final void reset() {
      StringBuilder message = new StringBuilder("reset ");
      message.append(this.pinsByUserId.size());
      message.append(", ");
      message.append("mClusters=");
      message.append(this.clusterAlgorithm.getClusterMarkerCollection().getMarkers().size());
      message.append(", ");
      message.append("mUsers=");
      message.append(this.clusterAlgorithm.getMarkerCollection().getMarkers().size());
      Debugger.v("CMC", message.toString());
      this.pinsByUserId.clear();
      Algorithm<MapPin> algorithm = this.clusterAlgorithm.getAlgorithm();
      algorithm.lock();

      try {
         algorithm.clearItems();
      } finally {
         algorithm.unlock();
      }

   }
}
