/*
 * Holds the state of one map: its camera view, a group id, call flags, and pins keyed by
 * participant user id. The pin map is a ConcurrentHashMap. The methods here that replace, copy or
 * select from it lock on this object, so they cannot run in the middle of one another. Every
 * instance starts from the same defaults, and equals, hashCode and toString cover all six fields.
 */
package com.milalia.eptt.android.googlemap.domain;

import kotlin.jvm.internal.DefaultConstructorMarker;
import app.util.CommonUtils;

import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.Participant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MapContext {

  public final MapView view;

  /**
   * Final, so it is emptied and refilled in place rather than replaced; setPins keys it by
   * participant user id.
   */
  public final ConcurrentHashMap<Integer, MapPin> pins;

  public int gid;

  public boolean listenOnly;

  public boolean canInitiate;
  public boolean displayedBefore;

  public MapContext() {
    this(null, null, 0, false, false, false, 63, null);
  }

  /**
   * Returns a copy taken under the lock, so callers can iterate or modify it without touching this
   * context's map.
   */
  public final synchronized ConcurrentHashMap<Integer, MapPin> getPinsSnapshot() {
    return new ConcurrentHashMap<Integer, MapPin>(this.pins);
  }

  /**
   * Runs a GetGeoSelectionAction under the lock with an empty map. It then builds one
   * ContactList.Entry per pin left in that map, taking the participant's id, username, first and
   * last names. If the map is empty, the result is an empty list.
   */
  public final ArrayList<ContactList.Entry> getGeoSelection() {
    final ArrayList<ContactList.Entry> geoSelection = new ArrayList<ContactList.Entry>(0);
    HashMap<Integer, MapPin> geoSelectedUids = new HashMap<Integer, MapPin>(0);
    runSynchronized(new GetGeoSelectionAction(this, geoSelectedUids));

    if (!geoSelectedUids.isEmpty()) {
      // HashMap iteration order, so the resulting list has no defined order.
      for (Map.Entry<Integer, MapPin> selected : geoSelectedUids.entrySet()) {
        MapPin pin = selected.getValue();
        final ContactList.Entry entry = new ContactList.Entry();
        Participant participant = pin.participant;
        entry.id = participant.userId;
        entry.username = participant.name;
        entry.firstName = participant.firstName;
        entry.lastName = participant.lastName;
        geoSelection.add(entry);
      }
    }

    return geoSelection;
  }

  public final synchronized void runSynchronized(kotlin.jvm.functions.Function0<kotlin.Unit> block) {
    block.invoke();
  }

  /**
   * Replaces all pins with the given list, keyed by participant user id. A null list just empties
   * the map, and when two pins share a user id the later one wins. The inner synchronized block
   * re-enters the lock already held and does not block.
   */
  public final void setPins(ArrayList<MapPin> pins) {
    synchronized (this) {
      synchronized (this) {
        this.pins.clear();
      }
      if (pins != null) {
        for (MapPin contextItem : pins) {
          this.pins.put(contextItem.participant.userId, contextItem);
        }
      }

    }
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof MapContext)) {
      return false;
    } else {
      MapContext other = (MapContext) o;
      if (!CommonUtils.equalsNullable(this.view, other.view)) {
        return false;
      } else if (!CommonUtils.equalsNullable(this.pins, other.pins)) {
        return false;
      } else if (this.gid != other.gid) {
        return false;
      } else if (this.listenOnly != other.listenOnly) {
        return false;
      } else if (this.canInitiate != other.canInitiate) {
        return false;
      } else {
        return this.displayedBefore == other.displayedBefore;
      }
    }
  }

  public int hashCode() {
    // view and pins are final and set non-null in the constructor, so both are dereferenced
    // directly.
    int result = this.view.hashCode() * 31;
    result = ((this.pins.hashCode() + result) * 31 + this.gid) * 31;
    result = (result + (this.listenOnly ? 1 : 0)) * 31;
    result = (result + (this.canInitiate ? 1 : 0)) * 31;
    return result + (this.displayedBefore ? 1 : 0);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("MapContext(view=");
    sb.append(this.view);
    sb.append(", pins=");
    sb.append(this.pins);
    sb.append(", gid=");
    sb.append(this.gid);
    sb.append(", listenOnly=");
    sb.append(this.listenOnly);
    sb.append(", canInitiate=");
    sb.append(this.canInitiate);
    sb.append(", displayedBefore=");
    sb.append(this.displayedBefore);
    sb.append(')');
    return sb.toString();
  }

  // every field starts from its default value; the arguments are not read
  public MapContext(MapView view, ConcurrentHashMap pins, int gid, boolean listenOnly, boolean canInitiate,
                    boolean displayedBefore, int mask, DefaultConstructorMarker marker) {
    MapView defaultView = new MapView(0.0, 0.0, 0.0F, 0.0F, null, null, 63, null);
    ConcurrentHashMap<Integer, MapPin> defaultPins = new ConcurrentHashMap<Integer, MapPin>();
    this.view = defaultView;
    this.pins = defaultPins;
    this.gid = 0;
    this.listenOnly = false;
    // canInitiate is the only flag that defaults to true.
    this.canInitiate = true;
    this.displayedBefore = false;
  }

  /**
   * Merges newPins into the map, emptying it first when asked; entries whose keys are already
   * present are overwritten. Clearing and adding happen under one hold of the lock, so
   * getPinsSnapshot cannot catch the map after the clear and before the refill.
   */
  public final void putPins(ConcurrentHashMap<Integer, MapPin> newPins, boolean removeCurrentPins) {
    synchronized (this) {
      if (removeCurrentPins) {
        synchronized (this) {
          this.pins.clear();
        }
      }
      this.pins.putAll(newPins);
    }
  }
}
