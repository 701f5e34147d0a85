/*
 * Turns directional key presses into focus moves between views on one device, using the screen
 * focus tables gathered into a ProvisionScreenMap at construction. Down and up look up the focused
 * view's id in the right and left tables of that map. Left and right pass a new empty map, so they
 * never match and return false. Each handler goes through moveFocus, which finds the target view
 * through the inherited activity.
 */
package app.dpad.devices;

import android.view.View;

import com.milalia.eptt.android.dpad.device.DpadDevice;

import app.navgraph.CallScreenMap;
import app.navgraph.ImagePickerIdMap;
import app.navgraph.MessageScreenMap;
import app.navgraph.ProvisionScreenMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class Cats22Device extends DpadDevice {
	public final int primaryKeyCode;
	public final int secondaryKeyCode;
	public final ProvisionScreenMap focusMap;

	public Cats22Device() {
		super();
		this.primaryKeyCode = 66;
		this.secondaryKeyCode = 301;
		// Collects the focus maps of every screen this device navigates.
		ProvisionScreenMap screenMap = new ProvisionScreenMap();
		screenMap.add(new MessageScreenMap(1));
		screenMap.add(new CallScreenMap());
		screenMap.add(new MessageScreenMap(0));
		screenMap.add(new ImagePickerIdMap());
		this.focusMap = screenMap;
	}

	@Override
	public final boolean onDown(boolean shouldMoveFocus, View currentView) {
		return moveFocus(shouldMoveFocus, this.focusMap.rightFocusMap, currentView);
	}

	@Override
	public final boolean onLeft(boolean shouldMoveFocus, View currentView) {
		Objects.requireNonNull(this.focusMap);
		return moveFocus(shouldMoveFocus, new LinkedHashMap<Integer, Integer>(), currentView);
	}

	@Override
	public final boolean onRight(boolean shouldMoveFocus, View currentView) {
		Objects.requireNonNull(this.focusMap);
		return moveFocus(shouldMoveFocus, new LinkedHashMap<Integer, Integer>(), currentView);
	}

	@Override
	public final boolean onUp(boolean shouldMoveFocus, View currentView) {
		return moveFocus(shouldMoveFocus, this.focusMap.leftFocusMap, currentView);
	}

	/**
	 * Returns true whenever the table has an entry for the current view's id, even if the activity
	 * lacks the target view. Focus moves only when the target is found and shouldMoveFocus is
	 * true. Example: with an entry mapping id 10 to id 20 and a focused view with id 10, it
	 * returns true and focuses view 20 if findViewById finds it.
	 */
	public final boolean moveFocus(boolean shouldMoveFocus, Map<Integer, Integer> focusMap, View currentView) {
		boolean result = false;
		// A null view looks up a null key, which matches only if the table holds one.
		if (focusMap.containsKey(currentView == null ? null : currentView.getId())) {
			result = true;
		}

		Integer targetViewId;
		View targetView;
		if (currentView != null && (targetViewId = focusMap.get(currentView.getId())) != null
				&& activity != null && (targetView = activity.findViewById(targetViewId)) != null) {
			result = true;
			if (shouldMoveFocus) {
				targetView.requestFocus();
			}
		}

		return result;
	}

	@Override
	public final int centerKeyCode() {
		return primaryKeyCode;
	}

	@Override
	public final int speakerKeyCode() {
		return secondaryKeyCode;
	}

	@Override
	public final String toString() {
		return "cats22";
	}
}
