/*
 * Keeps the Xp5S key layout and adds a separate push-to-talk key. Presses and releases of that key
 * go to the core service's PTT state machine.
 */
package app.dpad.devices;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.CoreServiceManager;

import app.audio3.ServiceBinder;

public final class Xp5SslDevice extends Xp5SDevice {
	public final int sslKeyCode2;

	public Xp5SslDevice() {
		super();
		this.sslKeyCode2 = 286;
	}

	@Override
	public final boolean onPtt(boolean down) {
		ESChatServiceConnection esChatServiceConn = ESChatServiceConnection.INSTANCE;
		if (ESChatServiceConnection.bound) {
			ServiceBinder coreMgr = ESChatServiceConnection.coreManager;
			if (coreMgr != null) {
				CoreServiceManager coreServManager = coreMgr.service.coreManager;
				if (coreServManager != null) {
					if (down) {
						coreServManager.pttStateMachine.onPttKeyPressedDefault(true);
					} else {
						coreServManager.pttStateMachine.onPttKeyReleased(true);
					}
				}
			}
		}
		return true;
	}

	@Override
	public final int pttKeyCode() {
		return sslKeyCode2;
	}

	@Override
	public final String toString() {
		return "xp5Ssl";
	}
}
