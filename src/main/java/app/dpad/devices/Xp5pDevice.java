/*
 * Reports fixed key codes for the center, speaker and two numbered buttons of one device model,
 * and treats each accept event as handled.
 */
package app.dpad.devices;

import com.milalia.eptt.android.dpad.device.DpadDevice;

public final class Xp5pDevice extends DpadDevice {
	public final int downKeyCode;
	public final int baseKeyCode;
	public final int leftKeyCode;
	public final int rightKeyCode;

	public Xp5pDevice() {
		super();
		this.downKeyCode = 290;
		this.baseKeyCode = 66;
		this.leftKeyCode = 294;
		this.rightKeyCode = 295;
	}

	/**
	 * Returns true regardless of the inherited result, so accept presses and releases are always
	 * consumed.
	 */
	@Override
	public final boolean onAccept(boolean down) {
		super.onAccept(down);
		return true;
	}

	@Override
	public final int button1KeyCode() {
		return leftKeyCode;
	}

	@Override
	public final int button2KeyCode() {
		return rightKeyCode;
	}

	@Override
	public final int centerKeyCode() {
		return baseKeyCode;
	}

	@Override
	public final int speakerKeyCode() {
		return downKeyCode;
	}

	@Override
	public final String toString() {
		return "xp5p";
	}
}
