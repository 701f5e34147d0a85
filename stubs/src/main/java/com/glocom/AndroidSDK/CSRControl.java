package com.glocom.AndroidSDK;

/**
 * Stand-in for the CSR headset control SDK of the satellite terminal's handset, which only exists
 * on that device. It keeps the hook and noise-cancelling (cVc) state the app sets, and nothing
 * else happens.
 */
public final class CSRControl {
    private static boolean offHook;
    private static boolean cvcOn;

    private CSRControl() {
    }

    public static synchronized void offHook() {
        offHook = true;
    }

    public static synchronized void onHook() {
        offHook = false;
    }

    public static synchronized void cvc_on() {
        cvcOn = true;
    }

    public static synchronized void cvc_off() {
        cvcOn = false;
    }
}
