package spcc;

import android.content.Context;

/**
 * Stand-in for Sonim's SPCC service library, the vendor service (serial number, IMEI, call
 * control) that exists only on Sonim handsets. Here there is no SPCC service: connecting reports
 * failure and no service API is handed out.
 */
public final class SpccServiceProvider {
    public static SpccServiceProvider instance;
    /** Shared by the connect tasks, so only one connects at a time. */
    public static final Object connecting = new Object();

    public final Context context;
    public Object serviceInterface;
    public SpccConnectionCallback listener;

    public SpccServiceProvider(Context context, SpccConnectionCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void reinit() {
        serviceInterface = null;
    }

    public Object getService(int id) {
        return null;
    }
}
