package com.milalia.eptt.android.common.tunable.platforms;

import com.milalia.eptt.android.common.tunable.PlatformTunables;

/**
 * A stand-in for the ImpulseWireless device's tunables: the device cannot run here, so it keeps the
 * tunables of its base and no device signature selects it.
 */
public class ImpulseWireless extends PlatformTunables {

    public static String[] getSignature() {
        return new String[0];
    }
}
