/*
 * Supplies fixed key codes for the center, sos, speaker and two numbered buttons of one device
 * model through the inherited getters. It treats each accept event as handled.
 */
package app.dpad.devices;

import com.milalia.eptt.android.dpad.device.DpadDevice;

public final class Xp3pDevice extends DpadDevice {
	public final int baseKeyCode;
	public final int leftKeyCode;
	public final int rightKeyCode;
	public final int upKeyCode;
	public final int downKeyCode;

	public Xp3pDevice() {
		super();
		this.baseKeyCode = 66;
		this.leftKeyCode = 294;
		this.rightKeyCode = 295;
		this.upKeyCode = 290;
		this.downKeyCode = 291;
	}

	/**
	 * Runs the inherited accept handling, then returns true whatever that handling produced, so
	 * the event is always consumed.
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
	public final int sosKeyCode() {
		return downKeyCode;
	}

	@Override
	public final int speakerKeyCode() {
		return upKeyCode;
	}

	@Override
	public final String toString() {
		return "xp3p";
	}
}
