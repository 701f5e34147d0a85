package com.milalia.eptt.android.common.tunable.platforms;

/**
 * A stand-in for the SonimXP5S device's tunables: the device cannot run here, so it keeps the
 * tunables of its base and no device signature selects it.
 */
public class SonimXP5S extends Sonim {

    public static String[] getSignature() {
        return new String[0];
    }

    /**
     * The carrier variant of this device; the device is not present on this host.
     */
    public static boolean isVerizon() {
        return false;
    }
}
