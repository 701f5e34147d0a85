/*
 * Obtains the process-wide SPCC service provider and passes its connection result on to registered
 * ConnectionListener objects. Each getSPCCServiceProvider() call creates the shared instance, or
 * reinitialises it when its service interface is missing. It then points the instance's callback
 * at this manager and starts a connect thread. The result later reaches
 * onServiceConnectionResult(), which notifies every listener in the list.
 */
package com.milalia.eptt.android.common.sonim;

import android.content.Context;
import android.util.Log;

import app.layout.AppUtils;

import spcc.SpccConnectTask;
import spcc.SpccConnectionCallback;
import spcc.SpccServiceProvider;

import java.util.Vector;

public class SonimSpccManager implements SpccConnectionCallback {

    private static final String TAG = "SSM";
    /**
     * Vector synchronizes each add and remove, and registerListener keeps each listener in the
     * list at most once.
     */
    private final Vector<ConnectionListener> sonimSPCCListeners = new Vector<>(1);

    public SpccServiceProvider getSPCCServiceProvider(Context context) {
        if (SpccServiceProvider.instance == null) {
            SpccServiceProvider.instance = new SpccServiceProvider(context, this);
        } else if (SpccServiceProvider.instance.serviceInterface == null) {
            Log.v("SPCC_LIB", "Const2. SPCCServProvider not null re-init interface obj");
            SpccServiceProvider.instance.reinit();
        }
        // Overwriting the shared instance's callback means the latest manager to call this
        // receives the results. A new connect thread starts on every call, even when the instance
        // already existed.
        SpccServiceProvider.instance.listener = this;
        (new Thread(new SpccConnectTask(SpccServiceProvider.instance, SpccServiceProvider.connecting))).start();
        return SpccServiceProvider.instance;
    }

    public void registerListener(ConnectionListener listener) {
        if (!sonimSPCCListeners.contains(listener)) {
            sonimSPCCListeners.add(listener);
        }
    }

    public void deregisterListener(ConnectionListener listener) {
        if (sonimSPCCListeners.contains(listener)) {
            sonimSPCCListeners.remove(listener);
        }
    }

    @Override
    public void onServiceConnectionResult(boolean result) {
        AppUtils.logBoolean("onServiceConnectionResult: ", result, TAG);
        for (ConnectionListener l : sonimSPCCListeners) {
            l.onServiceConnectionResult(result);
        }
    }

    public interface ConnectionListener {
        void onServiceConnectionResult(boolean result);
    }
}
