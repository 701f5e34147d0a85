/*
 * Sends app-wide broadcast intents through the given Context, and sendChannelSelected packs a
 * channel id into the extras.
 */
package app.audio3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.privaren.ButtonEventReceiver;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.jcommon.Debugger;

public final class Broadcaster {
    public final Context context;
    public final CoreServiceManager service;

    public Broadcaster(Context context, CoreServiceManager service) {
        this.context = context;
        this.service = service;
    }

    /**
     * The channel id travels as an int extra, so receivers must read it with getIntExtra under the
     * same key.
     */
    public final void sendChannelSelected(int channelId) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.milalia.eptt.android.CHANNEL_ID", channelId);
        this.sendIntent("com.milalia.eptt.android.CHANNEL_SELECTED_TX", bundle);
    }

    public final void sendIntent(String action, Bundle extras) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Null extras are allowed and give an intent that carries only an action.
        if (extras != null) {
            intent.putExtras(extras);
        }

        Debugger.v("SIH", "Sending intent: " + ButtonEventReceiver.intentToString(intent));
        // The intent has no component or package set, so it is implicit and any receiver
        // registered for the action can get it.
        this.context.sendBroadcast(intent);
    }
}
