/*
 * Binds sonimtech.xp5900 to Sonim-based tunables for a keypad device without a touch screen,
 * turning on the end key and secure file API flags that Sonim leaves false.
 */
package com.milalia.eptt.android.common.tunable.platforms;

import com.milalia.eptt.jcommon.Debugger;

/**
 * Tunables specific to Sonim XP5900
 */
public class SonimXP5P extends Sonim {

    public static String[] getSignature() {
        return new String[] {"sonimtech.xp5900"};
    }

    public SonimXP5P() {
        Debugger.e("PT", "SonimXP5K Tunables");

        hasDedicatedEmergencyButton = true;
        hasSmallScreenWithKeypad = true;
        hasTouchScreen = false;
        hasEndKey = true;
        hasSecureFileApi = true;
        silenceFramesBetweenBeepAndRecord = 2;
    }

}
