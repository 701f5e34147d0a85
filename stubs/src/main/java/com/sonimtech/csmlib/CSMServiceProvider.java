package com.sonimtech.csmlib;

import android.content.Context;

/**
 * Stand-in for Sonim's CSM library (the channel selector knob's service on Sonim handsets), which
 * exists only on those devices. Here there is no CSM service: connecting reports failure and the
 * manager it hands out has no selector connected.
 */
public final class CSMServiceProvider {
    public interface ConnectionCallback {
        void onServiceConnectionResult(boolean result);
    }

    private static CSMServiceProvider instance;
    private final CSMManager manager = new CSMManager();

    private CSMServiceProvider() {
    }

    public static synchronized CSMServiceProvider get(Context context, ConnectionCallback callback) {
        if (instance == null) {
            instance = new CSMServiceProvider();
        }
        callback.onServiceConnectionResult(false);
        return instance;
    }

    public boolean isServiceConnected() {
        return false;
    }

    public CSMManager get(Context context) {
        return manager;
    }
}
