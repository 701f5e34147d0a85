/*
 * One observer class serves several MapFragment LiveData streams, with the type chosen at
 * construction deciding how each value is cast and handled. Types 0 to 2 cast a MapContextEnum and
 * read the fragment's view lifecycle owner. Type 3 passes a map configuration event to
 * applyMapSettings. Type 4 draws a participant pin when the map controller's context is
 * CURRENT_SELECTED_TX_CALL. Type 5 shows a message when a count is empty. Any other type shows or
 * hides the overlay view from a boolean.
 */
package com.milalia.eptt.android.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.util.CommonUtils;

import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.domain.MapPin;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;
import com.milalia.eptt.jcommon.Debugger;

import map.state.MapConfigStateEvent;

public final class MapFragmentObserver implements Observer {

  public final MapFragment fragment;
  public final int type;

  public MapFragmentObserver(final MapFragment fragment, int type) {
    this.type = type;
    this.fragment = fragment;
  }

  @Override
  public void onChanged(Object o) {
    switch(this.type) {
      case 0: {
        final Fragment fragment = this.fragment;
        final MapContextEnum modeChange = (MapContextEnum) o;
        final MapFragment.Companion companion = MapFragment.Companion;
        CommonUtils.checkNotNullParam(fragment, "this$0");
        // getViewLifecycleOwner throws IllegalStateException when the fragment has no view, so a
        // value delivered outside the view's lifetime fails here.
        fragment.getViewLifecycleOwner();
      } break;
      case 1:
        final Fragment fragment1 = this.fragment;
        final MapContextEnum modeChange1 = (MapContextEnum) o;
        final MapFragment.Companion companion1 = MapFragment.Companion;
        CommonUtils.checkNotNullParam(fragment1, "this$0");
        fragment1.getViewLifecycleOwner();
        break;
      case 2:
        final Fragment fragment2 = this.fragment;
        final MapContextEnum modeChange2 = (MapContextEnum) o;
        final MapFragment.Companion companion2 = MapFragment.Companion;
        CommonUtils.checkNotNullParam(fragment2, "this$0");
        fragment2.getViewLifecycleOwner();
        break;

      case 3: {
        final MapFragment fragment3 = this.fragment;
        final MapConfigStateEvent configEvent = (MapConfigStateEvent) o;
        final MapFragment.Companion companion3 = MapFragment.Companion;
        CommonUtils.checkNotNullParam(fragment3, "this$0");
        CommonUtils.checkNotNullWithMessage(configEvent, "it");
        fragment3.applyMapSettings(configEvent);
      } break;
      case 4: {
        final MapFragment fragment4 = this.fragment;
        final MapPin pin = (MapPin) o;
        final MapFragment.Companion companion4 = MapFragment.Companion;
        CommonUtils.checkNotNullParam(fragment4, "this$0");
        CommonUtils.checkNotNullWithMessage(pin, "it");
        // If the view model field is still null, the branch throws, so no pin is handled before
        // the view model is set.
        MapViewModel modeChange4 = fragment4.mapViewModel;
        if (modeChange4 == null) {
          CommonUtils.throwUninitialized("mapViewModel");
          throw null;
        }
        MapContextEnum ctx = modeChange4.getController().getContext();
        // Pins are drawn only in the CURRENT_SELECTED_TX_CALL context; in any other context the
        // participant name and the current context are logged and the pin is dropped.
        if (ctx == MapContextEnum.CURRENT_SELECTED_TX_CALL) {
          // The draw runs as a block inside runSynchronized on the context object that the enum
          // value holds.
          ctx.getContext().runSynchronized(() -> {
            // Drawn once the map is ready (never, without Play services).
            if (fragment4.getGoogleMap() != null) ShowParticipantPinLambdaKt.showParticipantPin(fragment4, pin, ctx);
            return kotlin.Unit.INSTANCE;
          });
        } else {
          StringBuilder sb = new StringBuilder();
          sb.append("showParticipantPin skip name=");
          String name = pin.participant.name;
          String message = sb.append(name).append(" state=").append(ctx).toString();
          Debugger.s("MF", message);
        }
      } break;
      case 5: {
        final MapFragment fragment5 = this.fragment;
        final Integer size = (Integer) o;
        final MapFragment.Companion companion5 = MapFragment.Companion;
        CommonUtils.checkNotNullParam(fragment5, "this$0");
        CommonUtils.checkNotNullWithMessage(size, "it");
        // A count of zero or less shows the no-locations message; a positive count, such as 3,
        // leaves the map unchanged.
        if (size.intValue() <= 0) {
          fragment5.showNoLocationsMessage();
        }
      } break;
      default: {
        final MapFragment fragment6 = this.fragment;
        final Boolean hasGoogleMapsRegistered = (Boolean) o;
        final MapFragment.Companion companion6 = MapFragment.Companion;
        CommonUtils.checkNotNullParam(fragment6, "this$0");
        View overlayView = fragment6.getBinding().overlayView;
        CommonUtils.checkNotNullWithMessage(hasGoogleMapsRegistered, "it");
        // 0 and 8 are View.VISIBLE and View.GONE: true shows the overlay, and false removes it
        // from the layout.
        int visibility = hasGoogleMapsRegistered.booleanValue() ? 0 : 8;
        overlayView.setVisibility(visibility);
      } break;

    }
  }

}
