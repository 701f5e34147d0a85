/*
 * A small state machine for follow-me tracking. markStarting moves it to STARTING, startTracking
 * moves it to TRACKING with the given position as the anchor, and reset returns it to NORMAL.
 * reset and markStarting park the anchor at MAX_VALUE coordinates, so the anchor is only compared
 * while in TRACKING.
 */
package com.milalia.eptt.android.googlemap.domain;

import androidx.annotation.Keep;

import app.call3.CoreFacade;
import app.util.CommonUtils;

import com.google.android.gms.maps.model.LatLng;

public final class TrackingUseCase {
  @Keep
  public enum State {
    NORMAL,
    STARTING,
    TRACKING
  }

  public State state;
  public LatLng target;

  public TrackingUseCase(CoreFacade commonUseCase) {
    CommonUtils.checkNotNullParam(commonUseCase, "commonUseCase");
    this.state = TrackingUseCase.State.NORMAL;
    this.target = new LatLng(Double.MAX_VALUE, Double.MAX_VALUE);
  }

  public final boolean hasMovedBeyondThreshold(LatLng location) {
    // True only while tracking and the new position lies more than 100 from the anchor, in
    // whatever unit distanceBetween returns; a distance of exactly 100 returns false.
    return state == State.TRACKING && CommonUtils.distanceBetween(location, target) > 100.0;
  }

  public final void startTracking(LatLng location) {
    this.state = State.TRACKING;
    // Copies the coordinates into a new LatLng rather than keeping the caller's object.
    this.target = new LatLng(location.latitude, location.longitude);
  }

  public final void markStarting() {
    this.state = State.STARTING;
    this.target = new LatLng(Double.MAX_VALUE, Double.MAX_VALUE);
  }

  public final boolean isStarting() {
    return state == State.STARTING;
  }

  public final void reset() {
    this.state = TrackingUseCase.State.NORMAL;
    this.target = new LatLng(Double.MAX_VALUE, Double.MAX_VALUE);
  }
}
