/*
 * Represents one participant as a clusterable map marker: the participant, its location in two
 * forms, display flags and the marker it is drawn with. Identity, ordering and hashing all rest on
 * participant.userId, so two pins for the same user are equal whatever their location or flags.
 * The nested Companion converts LocationInfo into an android Location, makes stamped
 * NamedLocationInfo copies, and builds pins that have no location from a NamedLocationInfo. A pin
 * made by either constructor has a fresh Participant and no location until the caller assigns one.
 */
package com.milalia.eptt.android.googlemap.domain;

import android.location.Location;

import app.layout.AppUtils;
import app.dynamite.ContactNameFormatter;
import app.util.CommonUtils;

import com.google.android.gms.maps.model.LatLng;
import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.common.NamedLocationInfo;
import com.milalia.eptt.core.common.Participant;

import java.util.Arrays;

import app.map.cluster.ClusterItem;
import com.google.android.gms.maps.model.Marker;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Aggregates the info shown by one marker on the map.
 */
public final class MapPin implements ClusterItem, Comparable {
    public static final Companion companion = new Companion();
    /**
     * Public and mutable; equals, hashCode and compareTo read its userId, so changing it while the
     * pin sits in a hashed collection breaks lookups.
     */
    public Participant participant;
    public LocationInfo locationInfo;
    /**
     * Drives getPosition, while locationInfo drives hasValidLocation; the two are set separately.
     */
    public Location androidLocation;
    public boolean selected;
    public boolean hidden;
    public boolean clusterable;
    public boolean talking;
    public Marker marker;

    public MapPin() {
        this(null, null, null, false, false, false, false, null, 255, null);
    }

    public MapPin(Participant participant, LocationInfo locationInfo, Location location, boolean selected, boolean hidden, boolean clusterable, boolean talking, Marker marker, int mask, DefaultConstructorMarker constructorMarker) {
        // Every field starts at its default value; the arguments are not read.
        this.participant = new Participant();
        this.locationInfo = null;
        this.androidLocation = null;
        this.selected = false;
        this.hidden = false;
        this.clusterable = false;
        this.talking = false;
        this.marker = null;
    }

    public final boolean hasValidLocation() {
        LocationInfo info = this.locationInfo;
        if (info == null) {
            return false;
        }
        int valid = info.valid;
        // Both the longitude and the latitude bits must be set in valid; with only the latitude
        // bit set, the result is false.
        return (valid & LocationInfo.IS_VALID_LONGITUDE) == LocationInfo.IS_VALID_LONGITUDE
                && (valid & LocationInfo.IS_VALID_LATITUDE) == LocationInfo.IS_VALID_LATITUDE;
    }

    @Override
    public final LatLng getPosition() {
        // When no android Location is set, a sentinel with both coordinates at Double.MAX_VALUE is
        // returned, so callers always get a non-null position.
        Location location = this.androidLocation;
        LatLng position = location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
        return position == null ? new LatLng(Double.MAX_VALUE, Double.MAX_VALUE) : position;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        MapPin other = (MapPin) obj;
        CommonUtils.checkNotNullParam(other, "other");
        // Orders pins by ascending participant userId, which matches equals.
        return CommonUtils.compareInts(this.participant.userId, other.participant.userId);
    }

    @Override
    public final String getTitle() {
        return ContactNameFormatter.formatter.format(this.participant);
    }

    @Override
    public final void onRemoved() {
    }

    @Override
    public final String getSnippet() {
        return null;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        // Compares userId only, consistent with hashCode and compareTo.
        return !(obj instanceof MapPin) ? false : this.participant.userId == ((MapPin) obj).participant.userId;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.participant.userId;
    }

    @Override
    public final String toString() {
        // Lists every field, including the marker and both location forms, for logging.
        StringBuilder h = new StringBuilder("MapPin(p=");
        h.append(this.participant);
        h.append(", location=");
        h.append(this.locationInfo);
        h.append(", alocation=");
        h.append(this.androidLocation);
        h.append(", selected=");
        h.append(this.selected);
        h.append(", hidden=");
        h.append(this.hidden);
        h.append(", clusterable=");
        h.append(this.clusterable);
        h.append(", talking=");
        h.append(this.talking);
        h.append(", marker=");
        h.append(this.marker);
        h.append(')');
        return h.toString();
    }

    public static final class Companion {

        /**
         * Converts a LocationInfo into an android Location.
         * Returns null for null input.
         */
        public final Location toLocation(LocationInfo info) {
            Location location = null;
            if (info != null) {
                String provider;
                if (info instanceof NamedLocationInfo) {
                    NamedLocationInfo namedInfo = (NamedLocationInfo) info;
                    // For a named info the provider name carries the user as username:userId; for
                    // a plain LocationInfo it is self.
                    provider = namedInfo.username + ":" + namedInfo.userId;
                } else {
                    provider = "self";
                }
                location = new Location(provider);
                AppUtils.copyLocationInfo(location, info);
                // The time is set after copying, so the current wall-clock time wins over any time
                // the copy set.
                location.setTime(System.currentTimeMillis());
            }
            return location;
        }

        /**
         * Returns a NamedLocationInfo copied from input, stamped with the current time.
         * Returns null for null input.
         */
        public final LocationInfo copyInfo(LocationInfo info) {
            NamedLocationInfo namedLocationInfo;
            if (info == null) {
                namedLocationInfo = null;
            } else {
                // The result is always a NamedLocationInfo; for a plain LocationInfo input, its
                // user fields stay at their defaults.
                NamedLocationInfo location = new NamedLocationInfo();
                if (info instanceof NamedLocationInfo) {
                    NamedLocationInfo namedInfo = (NamedLocationInfo) info;
                    location.userId = namedInfo.userId;
                    location.username = namedInfo.username;
                    location.customer = namedInfo.customer;
                    int[] src_gids = namedInfo.gids;
                    if (src_gids != null) {
                        CommonUtils.checkNotNullWithMessage(src_gids, "namedInfo.gids");
                        // Copies gids so that the result does not share its array with the input.
                        int[] gids = Arrays.copyOf(src_gids, src_gids.length);
                        CommonUtils.checkNotNullWithMessage(gids, "copyOf(this, size)");
                        location.gids = gids;
                    }
                }
                location.valid = info.valid;
                location.latitude = info.latitude;
                location.longitude = info.longitude;
                location.altitude = info.altitude;
                location.heading = info.heading;
                location.speed = info.speed;
                location.valid = info.valid;
                location.accuracy = info.accuracy;
                // The timestamp is whole seconds since the epoch, truncated to int.
                long seconds = System.currentTimeMillis() / 1000;
                location.timestamp = (int) seconds;
                namedLocationInfo = location;
            }
            return namedLocationInfo;
        }

        /**
         * Returns a MapPin that will populate markers on the map
         */
        public final MapPin fromNamedInfo(NamedLocationInfo namedInfo) {
            // The new pin has no location, so hasValidLocation is false and getPosition returns
            // the sentinel until the caller sets locationInfo and androidLocation.
            MapPin pin = new MapPin(null, null, null, false, false, false, false, null, 255, null);
            pin.participant.userId = namedInfo.userId;
            pin.participant.name = namedInfo.username;
            pin.participant.state = 0;
            return pin;
        }
    }
}
