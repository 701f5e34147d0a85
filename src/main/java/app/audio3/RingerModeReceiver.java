/*
 * Broadcast receiver for ringer-mode changes. It reads the current mode from AudioManager and,
 * when no call is active, passes it to the session's implicit do-not-disturb setting.
 */
package app.audio3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.milalia.eptt.jcommon.Debugger;

public final class RingerModeReceiver extends BroadcastReceiver {
	/**
	 * Must be a NetworkStateManager.RingerModeCallback, since onReceive casts it to that type;
	 * when it is null, changes are ignored.
	 */
	public RingerModeReceiver.RingerModeListener listener;

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action;
		if (intent != null) {
			action = intent.getAction();
		} else {
			action = null;
		}

		if (action != null && action.equals("android.media.RINGER_MODE_CHANGED")) {
			RingerModeReceiver.RingerModeListener current = this.listener;
			if (current != null) {
				// The mode is read from AudioManager rather than from the intent extras, so it
				// reflects the setting at handling time.
				int ringerMode = ((AudioManager) context.getSystemService("audio")).getRingerMode();
				NetworkStateManager.RingerModeCallback callback = (NetworkStateManager.RingerModeCallback) current;
				Debugger.i("SNM", "ringerModeChange: " + ringerMode + ", inCall="
						+ callback.networkStateManager.coreSession.callManager.hasActiveCalls());
				// While calls are active the change is only logged and the do-not-disturb state is
				// left unchanged.
				if (!callback.networkStateManager.coreSession.callManager.hasActiveCalls()) {
					callback.networkStateManager.coreSession.stateManager.setImplicitDnd(ringerMode);
				}
			}
		}
	}

	public interface RingerModeListener {
	}
}
