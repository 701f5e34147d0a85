package app.notification;

/**
 * Each array is {ARGB colour, on ms, off ms} and goes straight to setLights, so changing an
 * element changes every later use. pttLed, e.g., is 750 ms on and 250 ms off, one flash per
 * second.
 */
public final class LedColors {
    /**
     * offLed and currentLed start as the same array until currentLed is reassigned.
     */
    public int[] offLed = currentLed = new int[]{
        0x00000000, // colour
        0, // on
        0  // off
    };

    public int[] stoppedLed = new int[]{
        0xffff0000, // colour
        1, // on
        0  // off
    };

    public int[] registeringLed = new int[]{
        0xff00ff00, // colour
        125, // on
        125  // off
    };

    public int[] idleLed = new int[]{
        0xffff0000, // colour
        125, // on
        125  // off
    };

    public int[] configLed = new int[]{
        0xffff0000, // colour
        125, // on
        125  // off
    };

    public int[] provisionLed = new int[]{
        0xff00ff00, // colour
        250, // on
        250  // off
    };

    public int[] deregisteringLed = new int[]{
        0xff00ff00, // colour
        1, // on
        0  // off
    };

    public int[] registeredLed = new int[]{
        0xff00ff00, // colour
        250, // on
        250  // off
    };

    public int[] pttLed = new int[]{
        0xff00ff00, // colour
        750, // on
        250  // off
    };

    public int[] offlineLed = new int[]{
        0xffff0000, // colour
        1, // on
        0  // off
    };

    public int[] missedCallLed = new int[]{
        0xff00ff00, // colour
        250, // on
        250  // off
    };

    public int[] errorLed = new int[]{
        0xffff0000, // colour
        1, // on
        0  // off
    };

    public int[] alertLed = new int[]{
        0xffff0000, // colour
        250, // on
        250  // off
    };

    public int[] currentLed;
}
