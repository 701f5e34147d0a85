package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/** Runtime permission checks and the permission sets the app asks for. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** False without a context. */
    public static boolean isPermissionGranted(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Bluetooth connect is a runtime permission only from Android 12 (S). */
    public static boolean hasBluetoothConnectPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || isPermissionGranted(context, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** The permissions of the list that are not granted, in their order. */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        ArrayList<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!isPermissionGranted(context, permission)) {
                    denied.add(permission);
                }
            }
        }
        return denied.toArray(new String[0]);
    }

    /** True when every result is granted (an empty result, a cancelled request, is not). */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Reading the phone state and, from Android 8 (O), the device's own number. */
    public static String[] getPhonePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS};
        }
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    public static boolean hasPhonePermission(Context context) {
        return getDeniedPermissions(context, getPhonePermissions()).length == 0;
    }

    /**
     * The runtime permissions the service needs: the microphone and the phone state always,
     * location with the location feature (in the background too when FK_REPORT_LOCATION tracks the
     * user), storage below Android 10 for messaging, notifications from Android 13 and Bluetooth
     * connect and scan from Android 12. The caller drops the ones whose feature is off.
     */
    public static String[] getDangerousPermissions(Context context, boolean hasLocationFeature, boolean backgroundLocation) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        if (hasLocationFeature) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (backgroundLocation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            permissions.add(Manifest.permission.BLUETOOTH_SCAN);
        }
        return permissions.toArray(new String[0]);
    }
}
