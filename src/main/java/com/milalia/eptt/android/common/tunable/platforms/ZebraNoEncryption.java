package com.milalia.eptt.android.common.tunable.platforms;

/**
 * A stand-in for the ZebraNoEncryption device's tunables: the device cannot run here, so it keeps the
 * tunables of its base and no device signature selects it.
 */
public class ZebraNoEncryption extends Zebra {

    public static String[] getSignature() {
        return new String[0];
    }
}
