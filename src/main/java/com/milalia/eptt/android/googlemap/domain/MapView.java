/*
 * Describes a map camera and display: position, zoom, a clustering zoom fraction, a map type, and
 * on/off detail layers. It is a mutable value with field-by-field equals, hashCode and toString.
 * Every instance starts at latitude 0, longitude 0, zoom 16, fraction 0.8, STANDARD mode, and both
 * detail layers off.
 */
package com.milalia.eptt.android.googlemap.domain;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;
import app.util.CommonUtils;

import java.util.Map;

import kotlin.Pair;

public final class MapView {

  @Keep
  public enum Details {
    TRAFFIC,
    THREE_D
  }

  @Keep
  public enum Mode {
    NONE,
    STANDARD,
    SATELLITE,
    TERRAIN
  }

  public double lat;
  public double lng;
  public float zoom;
  public float clusteringZoomPercentage;
  public Mode mode;
  /**
   * The reference is final but the map is mutable, so details are toggled in place.
   */
  public final Map<Details, Boolean> details;

  public MapView() {
    this(0, 0, 0, 0, null, null , 63, null);
  }

  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof MapView)) return false;
    final MapView other = (MapView) o;
    if (!CommonUtils.equalsNullable(this.lat, other.lat)) return false;
    if (!CommonUtils.equalsNullable(this.lng, other.lng)) return false;
    if (!CommonUtils.equalsNullable(this.zoom, other.zoom)) return false;
    if (!CommonUtils.equalsNullable(this.clusteringZoomPercentage, other.clusteringZoomPercentage)) return false;
    if (this.mode != other.mode) return false;
    if (!CommonUtils.equalsNullable(this.details, other.details)) return false;
    return true;
  }

  /**
   * Each double is folded into an int the same way Double.hashCode does it, by XORing the high 32
   * bits with the low 32 bits; floats contribute their raw bits. For example, lat 0.0 has all-zero
   * bits and contributes 0 before the first multiply.
   */
  public final int hashCode() {
    long latParam = Double.doubleToLongBits(this.lat);
    int results = (int)(latParam ^ latParam >>> 32);
    long lngParam = Double.doubleToLongBits(this.lng);
    results = results * 31 + (int)(lngParam ^ lngParam >>> 32);
    results = results * 31 + Float.floatToIntBits(this.zoom);
    results = results * 31 + Float.floatToIntBits(this.clusteringZoomPercentage);
    results = results * 31 + this.mode.hashCode();
    results = results * 31 + this.details.hashCode();
    return results;
  }

  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("MapView(lat=");
    sb.append(this.lat);
    sb.append(", lng=");
    sb.append(this.lng);
    sb.append(", zoom=");
    sb.append(this.zoom);
    sb.append(", clusteringZoomPercentage=");
    sb.append(this.clusteringZoomPercentage);
    sb.append(", mode=");
    sb.append(this.mode);
    sb.append(", details=");
    sb.append(this.details);
    sb.append(')');
    return sb.toString();
  }

  // every field starts from its default value; the arguments are not read
  public MapView(double lat, double lng, float zoom, float clusteringZoomPercentage, Mode mode, Map detailsMap,
                 int mask, DefaultConstructorMarker marker) {
    Mode defaultMode = Mode.STANDARD;
    // Both layers start as FALSE, and mutableMapOf keeps this insertion order when the map is
    // iterated or printed.
    Pair<Details, Boolean>[] details = new Pair[] {
      new Pair<>(Details.TRAFFIC, Boolean.FALSE),
      new Pair<>(Details.THREE_D, Boolean.FALSE)
    };
    Map defaultDetails = kotlin.collections.MapsKt.mutableMapOf(details);
    CommonUtils.checkNotNullParam(defaultMode, "mode");
    this.lat = 0.0;
    this.lng = 0.0;
    this.zoom = 16.0F;
    this.clusteringZoomPercentage = 0.8F;
    this.mode = defaultMode;
    this.details = defaultDetails;
  }

}
