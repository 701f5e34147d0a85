package com.milalia.eptt.core.common;

/**
 * Names of the configuration's integer feature keys (featureKeyInts) for logs. Key 5 is the
 * debug log filter.
 */
public final class FeatureKeyInt {
    public static final int FKI_DEBUG_FILTER = 5;

    public static String getName(int key) {
        if (key == FKI_DEBUG_FILTER) {
            return "FKI_DEBUG_FILTER";
        }
        return "FKI_" + key;
    }
}
