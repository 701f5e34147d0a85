/*
 * Draws map pins and their clusters for the clustering library. Each marker's icon, title and
 * z-index come from the pin's talking, selected and emergency flags, its participant state and the
 * current mapContext. All cluster icons come from one shared IconGenerator, whose circular
 * background createClusterDescriptor recolors on every call; a fallback descriptor is built in the
 * constructor. Whether a group is drawn as a cluster depends on zoom and on the library's minimum
 * size of 3. In a selected transmit call, a group that contains a talker is drawn as single
 * markers. PinClusterManager calls getMarker, getPinTitle, getUserIcon and getPinScale to restyle
 * existing markers.
 */
package app.googlemap.cluster;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;
import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.domain.MapPin;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import app.layout.AppUtils;
import app.dynamite.ContactNameFormatter;
import app.format.MapFormatUtils;
import app.util.CommonUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class PinClusterRenderer extends DefaultClusterRenderer<MapPin> {
    public static final RendererDefaults DEFAULTS = new RendererDefaults();
    /**
     * Icon tables keyed by participant state, each with its own fallback key in getUserIcon. They
     * are static, so every renderer instance shares the same entries.
     */
    public static final HashMap<Integer, BitmapDescriptor> NORMAL_ICONS = new HashMap<>();
    public static final HashMap<Integer, BitmapDescriptor> SPEAKING_ICONS = new HashMap<>();
    public static final HashMap<Integer, BitmapDescriptor> TX_ICONS = new HashMap<>();
    public static final HashMap<Integer, BitmapDescriptor> CLUSTER_PIN_ICONS = new HashMap<>();
    public final Context context;
    /**
     * Display density, used to convert the 12 dp padding and the 3 dp ring width into pixels.
     */
    public float density;
    /**
     * Descriptor for a one-pin cluster that is neither talking nor selected. It is built in the
     * constructor and returned whenever building a cluster icon throws.
     */
    public BitmapDescriptor defaultClusterDescriptor;
    public float maxZoom;
    /**
     * Not set in the constructor, so it starts at 0.0. Until it is assigned, the clustering
     * threshold is simply maxZoom times clusterZoomFactor.
     */
    public float minZoom;
    /**
     * Shared generator for every cluster bubble. Each createClusterDescriptor call overwrites its
     * text and its background color.
     */
    public IconGenerator clusterIconView;
    public ShapeDrawable clusterBackground;
    /**
     * Current camera zoom compared in shouldRenderAsCluster. It starts at 16.
     */
    public float zoom;
    public float clusterZoomFactor;
    /**
     * Null until assigned. Only CURRENT_SELECTED_TX_CALL changes icons, z-index and clustering;
     * every other value, null included, takes the selected or normal branches.
     */
    public MapContextEnum mapContext;

    public PinClusterRenderer(Context context, GoogleMap map, ClusterManager<MapPin> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
        this.zoom = 16.0F;
        this.maxZoom = 20.0F;
        this.clusterZoomFactor = 0.8F;
        // The library's own cluster test draws any group of fewer than 3 pins as single markers.
        this.setMinClusterSize(3);
        this.density = context.getResources().getDisplayMetrics().density;
        IconGenerator bubble = new IconGenerator(context);
        View labelView = new SquareTextView(context);
        // -2 is WRAP_CONTENT for both width and height, so the square label sizes itself to its
        // text.
        labelView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        // IconGenerator writes the cluster text into the view with this id, so makeIcon(text)
        // needs it to have a target.
        labelView.setId(R.id.amu_text);
        // 12 dp of padding; at density 2.0 this is 24 px on each side.
        int padding = (int)(12.0F * this.density);
        labelView.setPadding(padding, padding, padding, padding);
        bubble.setContentView(labelView);
        bubble.setTextAppearance(context, R.style.amu_ClusterIcon_TextAppearance);

        // semi-transparent white ring around the colored cluster circle
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        outline.getPaint().setColor(-2130706433);
        this.clusterBackground = new ShapeDrawable(new OvalShape());
        LayerDrawable layers = new LayerDrawable(new Drawable[]{outline, this.clusterBackground});
        // Layer 1, the colored circle, is inset 3 dp on every side so the outline beneath shows as
        // a ring. At density 2.0 the inset is 6 px.
        int inset = (int)(this.density * 3);
        layers.setLayerInset(1, inset, inset, inset, inset);
        bubble.setBackground(layers);
        this.clusterIconView = bubble;
        // Built last because it needs clusterIconView and clusterBackground to be set. The
        // fallback field is still null during this call, so a failure here has no descriptor to
        // fall back to.
        this.defaultClusterDescriptor = this.createClusterDescriptor(1, false, false);
    }

    /**
     * Draws a bubble showing the bucket text on a circle colored by the talking flag, then
     * converts it. The conversion gets the geoselected drawable when selected is true and -1
     * otherwise. Example: bucket 5, talking true and selected false give a tx-colored circle with
     * the library's text for 5, converted with -1.
     */
    public final BitmapDescriptor createClusterDescriptor(int bucket, boolean talking, boolean selected) {
        ShapeDrawable background = this.clusterBackground;
        Paint paint;
        if (background == null) {
            paint = null;
        } else {
            paint = background.getPaint();
        }

        if (paint != null) {
            // The paint is shared, so this color also decides what the next makeIcon draws. It
            // must be set before both makeIcon calls.
            paint.setColor(this.context.getColor(!talking ? R.color.map_cluster_background : R.color.map_cluster_background_tx));
        }

        IconGenerator bubble = this.clusterIconView;
        if (bubble != null) {
            String text = this.getClusterText(bucket);
            // Sets the label text only. The bitmap returned here is discarded; the one used comes
            // from the no-argument makeIcon below.
            bubble.makeIcon(text);
        }

        BitmapDescriptor descriptor;
        try {
            IconGenerator iconView;
            BitmapDrawable drawable = new BitmapDrawable(this.context.getResources(), (iconView = this.clusterIconView) == null ? null : iconView.makeIcon());
            descriptor = AppUtils.bitmapDescriptorFromDrawable(this.context, drawable, selected ? R.drawable.cluster_geoselected : -1, selected);
        } catch (Exception e) {
            Debugger.w("MPR", CommonUtils.formatString("Fail getDescriptorForCluster ", e));
            descriptor = this.defaultClusterDescriptor;
            // This happens when the constructor's own call fails, because the field is still unset
            // at that point.
            if (descriptor == null) {
                CommonUtils.throwUninitialized("defaultClusterDescriptor");
                throw null;
            }
        }
        return descriptor;
    }

    /**
     * Stops at the first non-null talking pin. Null entries are skipped, and an empty cluster
     * gives false.
     */
    public final boolean containsTalkingPin(Cluster<MapPin> cluster) {
        Collection<MapPin> items = cluster.getItems();
        CommonUtils.checkNotNullWithMessage(items, "cluster.items");
        if (items.isEmpty()) {
            return false;
        }

        Iterator<MapPin> iterator = items.iterator();
        while (iterator.hasNext()) {
            MapPin pin = iterator.next();
            if (pin != null && pin.talking) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns one of two CLUSTER_PIN_ICONS entries; the result is null if that key has no entry.
     */
    public final BitmapDescriptor getClusterIconForPin(MapPin pin) {
        return this.mapContext == MapContextEnum.CURRENT_SELECTED_TX_CALL && pin.talking ? CLUSTER_PIN_ICONS.get(4097) : CLUSTER_PIN_ICONS.get(4096);
    }

    /**
     * Gives 4 only to a talking pin in a selected transmit call and 0 to every other pin.
     */
    public final float getPinZIndex(MapPin pin) {
        float zIndex;
        if (this.mapContext == MapContextEnum.CURRENT_SELECTED_TX_CALL && pin.talking) {
            zIndex = 4.0F;
        } else {
            boolean isEmergency = pin.participant.isEmergency;
            zIndex = 0.0F;
        }

        return zIndex;
    }

    /**
     * Combines three inputs: the library's size bucket, whether any member is talking, and whether
     * any non-null member is selected. The selection scan stops at the first selected pin.
     */
    public final BitmapDescriptor getClusterIcon(Cluster<MapPin> cluster) {
        CommonUtils.checkNotNullParam(cluster, "cluster");
        int bucket = this.getBucket(cluster);
        boolean talking = this.containsTalkingPin(cluster);
        Collection items = cluster.getItems();
        CommonUtils.checkNotNullWithMessage(items, "cluster.items");
        boolean selected = false;
        if (!items.isEmpty()) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                MapPin pin = (MapPin) iterator.next();
                if (pin != null && pin.selected) {
                    selected = true;
                    break;
                }
            }
        }

        return this.createClusterDescriptor(bucket, talking, selected);
    }

    /**
     * Logs the pin's details, then picks an icon. In a selected transmit call, talking takes
     * priority over emergency, which takes priority over the per-state TX icon, with key 1 as
     * fallback. Otherwise a selected pin uses SPEAKING_ICONS and any other pin uses NORMAL_ICONS,
     * both looked up by state with key 0 as fallback. Example: an unselected pin whose state 7 has
     * no NORMAL_ICONS entry gets NORMAL_ICONS.get(0).
     */
    public final BitmapDescriptor getUserIcon(MapPin pin) {
        CommonUtils.checkNotNullParam(pin, "pin");
        StringBuilder message = new StringBuilder();
        message.append("getUserIcon mapContext=");
        message.append(this.mapContext);
        message.append(" name=");
        message.append(pin.participant.name);
        message.append(" talking=");
        message.append(pin.talking);
        message.append(" isEmergency=");
        message.append(pin.participant.isEmergency);
        message.append(" state=");
        message.append(pin.participant.state);
        Debugger.s("MPR", message.toString());
        BitmapDescriptor icon;
        if (this.mapContext == MapContextEnum.CURRENT_SELECTED_TX_CALL) {
            // 4097 and 4098 are the talking and emergency icon keys
            if (pin.talking) {
                icon = TX_ICONS.get(4097);
            } else {
                Participant participant = pin.participant;
                if (participant.isEmergency) {
                    icon = TX_ICONS.get(4098);
                } else {
                    BitmapDescriptor fallback = TX_ICONS.get(1);
                    BitmapDescriptor byState = TX_ICONS.get(participant.state);
                    icon = byState != null ? byState : fallback;
                }
            }
        } else if (pin.selected) {
            BitmapDescriptor fallback = SPEAKING_ICONS.get(0);
            BitmapDescriptor byState = SPEAKING_ICONS.get(pin.participant.state);
            icon = byState != null ? byState : fallback;
        } else {
            BitmapDescriptor fallback = NORMAL_ICONS.get(0);
            BitmapDescriptor byState = NORMAL_ICONS.get(pin.participant.state);
            icon = byState != null ? byState : fallback;
        }
        return icon;
    }

    /**
     * A pin without a participant gets an empty title. Otherwise the name fields go through
     * ContactNameFormatter and then CommonUtils.formatString with an empty second argument.
     */
    public final String getPinTitle(MapPin pin) {
        CommonUtils.checkNotNullParam(pin, "pin");
        Participant participant = pin.participant;
        return participant != null
                ? CommonUtils.formatString(ContactNameFormatter.format(participant.name, participant.firstName, participant.lastName), "")
                : "";
    }

    /**
     * Used as the marker z-index, so a talking pin in a selected transmit call (4) draws above an
     * emergency pin (2), which draws above every other pin (1).
     */
    public final float getPinScale(MapPin pin) {
        CommonUtils.checkNotNullParam(pin, "pin");
        float scale;
        if (this.mapContext == MapContextEnum.CURRENT_SELECTED_TX_CALL && pin.talking) {
            scale = 4.0F;
        } else if (pin.participant.isEmergency) {
            scale = 2.0F;
        } else {
            scale = 1.0F;
        }

        return scale;
    }

    /**
     * Called by the library before a new cluster marker is added. The title holds the member count
     * and the formatted distance the members span.
     */
    @Override
    public final void onBeforeClusterRendered(Cluster<MapPin> cluster, MarkerOptions options) {
        CommonUtils.checkNotNullParam(cluster, "cluster");
        options.title(this.context.getString(R.string.cluster_info_contents, Integer.valueOf(cluster.getSize()),
                MapFormatUtils.formatDistance(this.context, MapFormatUtils.calculateMapSpan(cluster.getItems()))));
        options.icon(this.getClusterIcon(cluster));
    }

    /**
     * Sets up a new single-pin marker with the same title, icon and z-index rules that
     * PinClusterManager.updateMarker applies to an existing marker. Visibility and position are
     * left to the library.
     */
    @Override
    public final void onBeforeClusterItemRendered(MapPin pin, MarkerOptions options) {
        CommonUtils.checkNotNullParam(pin, "pin");
        options.flat(false);
        options.title(this.getPinTitle(pin));
        options.icon(this.getUserIcon(pin));
        options.zIndex(this.getPinScale(pin));
    }

    /**
     * While in a selected transmit call, a cluster that contains a talker is split. Otherwise
     * clustering is allowed only when zoom is at or below (maxZoom - minZoom) * clusterZoomFactor,
     * and the library's size test then decides. With the starting values 16, 20, 0 and 0.8 the
     * threshold is 16. Zoom 16 therefore still clusters groups of 3 or more, while zoom 16.5
     * clusters nothing.
     */
    @Override
    public final boolean shouldRenderAsCluster(Cluster<MapPin> cluster) {
        CommonUtils.checkNotNullParam(cluster, "cluster");
        boolean result;
        if (this.mapContext == MapContextEnum.CURRENT_SELECTED_TX_CALL && this.containsTalkingPin(cluster)) {
            result = false;
        } else {
            StringBuilder message = new StringBuilder();
            message.append("shouldClusterBasedOnZoom zoom=");
            message.append(this.zoom);
            message.append(" ");
            message.append("maxZoomLevel=");
            message.append(this.maxZoom);
            message.append(" ");
            message.append("minZoomLevel=");
            message.append(this.minZoom);
            message.append(" ");
            message.append("clusterZoomLevel=");
            message.append(this.clusterZoomFactor);
            Debugger.v("MPR", message.toString());
            if (this.zoom <= (this.maxZoom - this.minZoom) * this.clusterZoomFactor) {
                result = super.shouldRenderAsCluster(cluster);
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Refreshes an existing cluster marker's title and icon with the same rules used for a new
     * cluster marker, and tags the marker with the cluster object.
     */
    @Override
    public final void onClusterUpdated(Cluster<MapPin> cluster, Marker marker) {
        CommonUtils.checkNotNullParam(cluster, "cluster");
        marker.setTitle(this.context.getString(R.string.cluster_info_contents, Integer.valueOf(cluster.getSize()),
                MapFormatUtils.formatDistance(this.context, MapFormatUtils.calculateMapSpan(cluster.getItems()))));
        marker.setIcon(this.getClusterIcon(cluster));
        marker.setTag(cluster);
        marker.setIcon(this.getClusterIcon(cluster));
    }

    /**
     * Refreshes an existing single marker with the same title, icon and z-index rules used for a
     * new one, and tags the marker with the pin.
     */
    @Override
    public final void onClusterItemUpdated(MapPin pin, Marker marker) {
        CommonUtils.checkNotNullParam(pin, "pin");

        // Any open info window is closed before the title and icon change.
        marker.hideInfoWindow();

        marker.setTitle(this.getPinTitle(pin));
        marker.setIcon(this.getUserIcon(pin));
        marker.setZIndex(this.getPinScale(pin));
        marker.setTag(pin);
    }

    public static final class RendererDefaults {
    }
}
