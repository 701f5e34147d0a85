package app.sonim;

import android.os.RemoteException;

/**
 * Stand-in for the SPCC library's serial-number service (service 3 of spcc.SpccServiceProvider),
 * which exists only on Sonim handsets. The stand-in provider hands none out.
 */
public final class SonimSerialApi {
    public final Remote binder;

    public SonimSerialApi(Remote binder) {
        this.binder = binder;
    }

    /** The service's remote side. */
    public interface Remote {
        String getSerialNumber() throws RemoteException;
    }
}
