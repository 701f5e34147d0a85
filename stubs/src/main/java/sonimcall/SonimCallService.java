package sonimcall;

import android.os.RemoteException;

/**
 * Stand-in for the SPCC library's call-control service (service 5 of spcc.SpccServiceProvider),
 * which exists only on Sonim handsets. The stand-in provider hands none out.
 */
public final class SonimCallService {
    public final Remote remote;

    public SonimCallService(Remote remote) {
        this.remote = remote;
    }

    /** The service's remote side. */
    public interface Remote {
        boolean endCall() throws RemoteException;
    }
}
