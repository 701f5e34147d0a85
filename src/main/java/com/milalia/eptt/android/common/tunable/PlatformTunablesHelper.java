/*
 * Keeps the one PlatformTunables object the process uses, together with a few device queries.
 * tunables() creates it lazily on the first call: it first lets the loader detect the OS build
 * version, then asks the loader for the device's tunables. setTunables replaces the cached object.
 * Setting it to null makes the next tunables() call run detection again.
 */
package com.milalia.eptt.android.common.tunable;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.milalia.eptt.android.common.tunable.platforms.Talkpod;
import com.milalia.eptt.android.common.tunable.platforms.Telo390;

public final class PlatformTunablesHelper {
    private static PlatformTunables currentTunables;

    /**
     * Reads the field directly instead of calling tunables(), so it returns -1 until something has
     * set the tunables. Talkpod and Telo390 are instanceof checks, so their subclasses get the
     * same values.
     */
    public static int getLedIdentifier() {
        if (currentTunables instanceof Talkpod) {
            return 19790529;
        }

        if (currentTunables instanceof Telo390) {
            return 20160322;
        }

        return -1;
    }

    /**
     * True only when the camera service exists and lists at least one camera; a
     * CameraAccessException is printed and gives false.
     */
    public static boolean hasCamera(Context ctx) {
        boolean found = false;
        CameraManager camMgr = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (camMgr != null && camMgr.getCameraIdList().length > 0) {
                found = true;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return found;
    }

    public static PlatformTunables tunables() {
        // Detection runs before createForDevice so that osBuildVersion can already be used in the
        // first, version-aware lookup.
        if (currentTunables == null) {
            // Try to detect OS Build Version
            PlatformTunablesLoader.detectOsBuildVersion();

            currentTunables = PlatformTunablesLoader.createForDevice();
        }
        return currentTunables;
    }

    public static boolean isOsOlderThanNougat() {
        // Nougat is API 24, so this is true for API 23 and below.
        return Build.VERSION.SDK_INT <= 23;
    }

    public static void setTunables(PlatformTunables tunables) {
        PlatformTunablesHelper.currentTunables = tunables;
    }
}
