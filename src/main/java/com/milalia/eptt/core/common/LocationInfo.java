package com.milalia.eptt.core.common;

/**
 * One position fix as the protocol carries it: microdegrees, metres, degrees, quarter metres
 * per second, seconds since 1970, and valid flags saying which fields are set. The flags follow
 * the order the fields are packed in.
 */
public class LocationInfo {
    public static final int IS_VALID_LATITUDE = 0x01;
    public static final int IS_VALID_LONGITUDE = 0x02;
    public static final int IS_VALID_ALTITUDE = 0x04;
    public static final int IS_VALID_HEADING = 0x08;
    public static final int IS_VALID_SPEED = 0x10;
    public static final int IS_VALID_ACCURACY = 0x20;

    public int valid;
    public int latitude;
    public int longitude;
    public int altitude;
    public int heading;
    public int speed;
    public int accuracy;
    public int timestamp;

    /** The fields in packing order, comma separated, for logs. */
    public String getCsvString() {
        return valid + "," + latitude + "," + longitude + "," + altitude + "," + heading + "," + speed + ","
                + accuracy + "," + timestamp;
    }
}
