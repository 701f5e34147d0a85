/*
 * Soft-key controller type whose static helper sends the default soft-key bar through a
 * SoftKeyManager.
 */
package app.dpad.inject;

import com.milalia.eptt.android.dpad.SoftKeyStates;

public interface SoftKeyController {

	final class DefaultImpls {

		// Always shows the default soft keys.
		public static void broadcastNavBarDefault(SoftKeyController controller, SoftKeyStates softKey, int mask, Object handler) {
			// The requested key, mask and handler are ignored, and the cast requires the
			// controller to be a SoftKeyManager; any other implementation throws
			// ClassCastException.
			SoftKeyStates defaultState = SoftKeyStates.DEFAULT;
			((SoftKeyManager) controller).broadcastNavBar(defaultState);
		}
	}
}
