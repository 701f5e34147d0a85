/*
 * Assigns fixed center, sos and speaker key codes for one device model and reports every accept
 * event as handled. Both the class and toString stay open, so subclasses can extend this layout.
 */
package app.dpad.devices;

import com.milalia.eptt.android.dpad.device.DpadDevice;

public class Xp5SDevice extends DpadDevice {
	public final int primaryKeyCode;
	public final int baseKeyCode;
	public final int sslKeyCode;

	public Xp5SDevice() {
		super();
		this.baseKeyCode = 66;
		this.primaryKeyCode = 285;
		this.sslKeyCode = 287;
	}

	@Override
	public final boolean onAccept(boolean down) {
		super.onAccept(down);
		return true;
	}

	@Override
	public final int centerKeyCode() {
		return baseKeyCode;
	}

	@Override
	public final int sosKeyCode() {
		return sslKeyCode;
	}

	@Override
	public final int speakerKeyCode() {
		return primaryKeyCode;
	}

	@Override
	public String toString() {
		return "xp5S";
	}
}
