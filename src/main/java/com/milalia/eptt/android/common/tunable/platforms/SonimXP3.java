package com.milalia.eptt.android.common.tunable.platforms;

/**
 * A stand-in for the SonimXP3 device's tunables: the device cannot run here, so it keeps the
 * tunables of its base and no device signature selects it.
 */
public class SonimXP3 extends Sonim {

    public static String[] getSignature() {
        return new String[0];
    }
}
