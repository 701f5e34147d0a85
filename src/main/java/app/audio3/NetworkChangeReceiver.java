/*
 * Turns connectivity broadcasts into up, down and change calls on one listener. Each broadcast is
 * judged by the currently active network rather than only by the intent's network info. When up,
 * the type and subtype are compared with those last seen and, if equal, the interface address with
 * the one last stored for mobile or WiFi. lastType, lastSubtype, connected and both addresses
 * persist between broadcasts, and dispatchState replays the stored state on demand.
 */
package app.audio3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.milalia.eptt.jcommon.Debugger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Tracks connectivity changes and reports network up, down and change events.
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

    /*
     * Marker type for network state listeners
     */
    public interface NetworkListener {
        void onNetworkUp(int type, int subType);

        void onNetworkDown();

        void onNetworkChange(int type, int subType);
    }

    /**
     * Every network change is dispatched to it.
     */
    public NetworkListener listener;

    /**
     * -1 means no network seen yet, so the first up broadcast always counts as a change.
     */
    public int lastType = -1;
    public int lastSubtype = -1;
    /**
     * Starts true, so an initial down broadcast fires onNetworkDown while an initial up broadcast
     * fires onNetworkChange rather than onNetworkUp.
     */
    public boolean connected = true;

    public InetAddress mobileAddress = null;
    public InetAddress wifiAddress = null;

    /**
     * Replays the stored state: onNetworkUp with the last type and subtype when connected,
     * otherwise onNetworkDown; without a listener nothing happens.
     */
    public final void dispatchState() {
        if (listener != null) {
            if (connected) {
                listener.onNetworkUp(lastType, lastSubtype);
            } else {
                listener.onNetworkDown();
            }
        }
    }

    /**
     * @return a list of all available addresses or null
     */
    public final InetAddress[] getLocalAddresses() {
        // Collects non-loopback addresses from every interface; a SocketException is logged and
        // whatever was collected before it is kept, and an empty result returns null.
        List<InetAddress> inetAddresses = new ArrayList<>(2);
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = (NetworkInterface) en.nextElement();
                for (Enumeration anr = nif.getInetAddresses(); anr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) anr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        inetAddresses.add(inetAddress);
                    }
                }
            }
        } catch (SocketException e) {
            Debugger.i("CR", e.toString());
        }

        if (inetAddresses.size() > 0) {
            for (int i = 0; i < inetAddresses.size(); i++) {
                Debugger.i("CR", "LocalIP[" + i + "]: " + inetAddresses.get(i));
            }

            return inetAddresses.toArray(new InetAddress[]{});
        }

        return null;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;

        if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Defaults to false when the extra is absent.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            int receivedType = -1;
            String rname = "Unknown"; // received name

            boolean reportedStatus = false;
            if (networkInfo != null) {
                receivedType = networkInfo.getType();
                if (receivedType == ConnectivityManager.TYPE_WIFI) {
                    rname = "WiFi";
                } else if (receivedType == ConnectivityManager.TYPE_MOBILE) {
                    rname = "Mobile";
                }

                // This connected flag is only logged; the decisions below use the active network.
                reportedStatus = networkInfo.isConnected();
            }

            Debugger.i("CR", "Received: [" + rname + "(" + receivedType + ")], noConnectivity:" + noConnectivity + ", connected:" + reportedStatus + ", networkInfo: " + networkInfo);

            boolean isChanged = false;

            ConnectivityManager conTable = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conTable != null) {
                // networkInfo is replaced by the active network, so when the system service is
                // missing the intent's info is used instead.
                networkInfo = conTable.getActiveNetworkInfo();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Debugger.w("CR", "RestrictedBackgroundStatus=" + conTable.getRestrictBackgroundStatus());
                }
            }

            String aname = "Unknown"; // active name
            boolean actualStatus = false;
            if (networkInfo == null) {
                Debugger.i("CR", "Active network null");
            } else {
                int activeType = networkInfo.getType();
                if (activeType == ConnectivityManager.TYPE_WIFI) {
                    aname = "WiFi";
                } else if (activeType == ConnectivityManager.TYPE_MOBILE) {
                    aname = "Mobile";
                }

                actualStatus = networkInfo.isConnected();
                Debugger.i("CR", "ActiveNetwork: [" + aname + "(" + activeType + ")], connected:" + actualStatus + ", networkInfo: " + networkInfo);

            }

            // Up only when the broadcast does not report no connectivity and the active network is
            // connected; any other case is treated as down.
            if (!noConnectivity && actualStatus) {
                // Network is up, has it changed connectivity?
                int type = networkInfo.getType();
                int subtype = networkInfo.getSubtype();

                if (lastType != type || lastSubtype != subtype) {
                    isChanged = true;
                }

                InetAddress localAddr = null;

                // The address is looked up by a fixed interface name for WiFi and mobile; any
                // other type skips the lookup and keeps localAddr null.
                String interfaceName =
                        (type ==
                                ConnectivityManager.TYPE_WIFI)
                                ?
                                "wlan0"
                                :
                                (type ==
                                        ConnectivityManager.TYPE_MOBILE)
                                        ?
                                        "rmnet_data0"
                                        :
                                        null;


                if (interfaceName != null) {
                    boolean found = false;
                    try {
                        NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
                        if (networkInterface != null) {
                            // The first non-loopback address wins, in whatever order the interface
                            // lists them.
                            for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                InetAddress address = enumIpAddr.nextElement();
                                if (!address.isLoopbackAddress()) {
                                    localAddr = address;
                                    Debugger.i("CR", "IP Address[" + interfaceName + "]: " + localAddr.toString());
                                    found = true;
                                    break;
                                }
                            }
                        }
                    } catch (SocketException ex) {
                        // handled below as "could not get IP"
                    }
                    if (!found) {
                        Debugger.w("CR", "Could not get IP for type: " + type);
                        // The result is only logged.
                        getLocalAddresses(); // list all devices for info
                    }
                } else {
                    Debugger.w("CR", "Don't know how to get IP for type: " + type);
                }

                if (isChanged) {
                    Debugger.i("CR", "Network changed: type " + lastType + "->" + type + ", subtype " + lastSubtype + "->" + subtype);
                } else {
                    // Network is the same, has IP address changed?
                    InetAddress lastAddr = null;

                    if (type == ConnectivityManager.TYPE_MOBILE) {
                        lastAddr = mobileAddress;
                    } else if (type == ConnectivityManager.TYPE_WIFI) {
                        lastAddr = wifiAddress;
                    }

                    // Same type and subtype with a different address still counts as a change, and
                    // a stored null address always counts as one, even when the new address is
                    // also null.
                    if (lastAddr == null || !lastAddr.equals(localAddr)) {
                        Debugger.i("CR", "IP Address Change " + lastAddr + "->" + localAddr);
                        isChanged = true;
                    }
                }

                // State is stored before the callbacks, so listeners reading these fields see the
                // new values.
                lastType = type;
                lastSubtype = subtype;

                if (type == ConnectivityManager.TYPE_MOBILE) {
                    mobileAddress = localAddr;
                } else if (type == ConnectivityManager.TYPE_WIFI) {
                    wifiAddress = localAddr;
                }

                // Coming back from down fires onNetworkUp and, on a type or address change, also
                // onNetworkChange with the new type; while already up only onNetworkChange fires,
                // and only on a change.
                if (!connected) {
                    connected = true; // flag network up

                    if (listener != null) {
                        listener.onNetworkUp(type, subtype);

                        if (isChanged) {
                            listener.onNetworkChange(lastType, lastSubtype);
                        }
                    }
                } else if (isChanged) {
                    if (listener != null) {
                        listener.onNetworkChange(type, subtype);
                    }
                }

            } else if (connected) {
                // Network is down.
                connected = false; // set network down flag
                if (listener != null) {
                    listener.onNetworkDown();
                }
            }
        }
    }
}
