package com.milalia.eptt.core.common;

/**
 * The "success" body of a location manager web service reply: the named locations asked for.
 */
public class LocationManagerResponse {
    public NamedLocationInfo[] locations;
}
