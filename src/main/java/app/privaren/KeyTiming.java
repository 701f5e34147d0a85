/*
 * Key timing record; code starts at -1, keyCodes at null, timestamp at 0.
 */
package app.privaren;

public class KeyTiming {
    public int code = -1;
    public long timestamp;
    public int[] keyCodes = null;
}
