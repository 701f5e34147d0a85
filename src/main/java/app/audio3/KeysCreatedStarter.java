/*
 * Implements the KeysCreatedListener callback type that KeyStoreInitTask invokes, starting the
 * core service once key creation is done and forwarding the startCore flag given at construction.
 */
package app.audio3;

import android.content.Context;
import android.util.Log;

import app.core3.LogcatObserver;

import com.milalia.eptt.android.service.ESChatService;

public final class KeysCreatedStarter implements KeysCreatedListener {
    public final Context context;
    public final boolean startCore;

    public KeysCreatedStarter(Context context, boolean startCore) {
        this.context = context;
        this.startCore = startCore;
    }

    @Override
    public final void onKeysCreated() {
        Context context = this.context;
        boolean startCore = this.startCore;

        // Logged at error level, so the message still appears when lower levels are filtered.
        Log.e(LogcatObserver.logTag, "Done creating keys. Start core");
        ESChatService.startServiceIntent(context, startCore);

    }
}
