/*
 * Gives one device model a fixed speaker key code and reports every accept event as handled after
 * the inherited handling runs.
 */
package app.dpad.devices;

import com.milalia.eptt.android.dpad.device.DpadDevice;

public final class Xp3Device extends DpadDevice {
	public final int keyCode;

	public Xp3Device() {
		super();
		this.keyCode = 285;
	}

	@Override
	public final boolean onAccept(boolean down) {
		super.onAccept(down);
		return true;
	}

	@Override
	public final int speakerKeyCode() {
		return keyCode;
	}

	@Override
	public final String toString() {
		return "xp3";
	}
}
