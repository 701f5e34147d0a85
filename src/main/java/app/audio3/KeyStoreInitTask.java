/*
 * Runs KeyStoreHelper.init on a background thread through AsyncTask, then calls the
 * KeysCreatedListener on the main thread in onPostExecute.
 */
package app.audio3;

import android.content.Context;
import android.os.AsyncTask;

import app.security.KeyStoreHelper;

public final class KeyStoreInitTask extends AsyncTask {
    public Context context;
    public KeysCreatedListener callback;

    public KeyStoreInitTask(Context context, KeysCreatedListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final Object doInBackground(Object[] params) {
        KeyStoreHelper.init(this.context);
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        // Called only after doInBackground returns normally; if init throws, the callback is never
        // reached. callback must be non-null here.
        this.callback.onKeysCreated();
    }
}
