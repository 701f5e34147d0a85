/*
 * Keeps the base device's behavior unchanged and only reports its own name.
 */
package app.dpad.devices;

import com.milalia.eptt.android.dpad.device.DpadDevice;

public final class NonDpadDevice extends DpadDevice {
	public NonDpadDevice() {
		super();
	}

	@Override
	public final String toString() {
		return "NonDpad";
	}
}
