package com.milalia.eptt.android.common.tunable.platforms;

/**
 * A stand-in for the Talkpod4G device's tunables: the device cannot run here, so it keeps the
 * tunables of its base and no device signature selects it.
 */
public class Talkpod4G extends Talkpod {

    public static String[] getSignature() {
        return new String[0];
    }
}
