package com.milalia.eptt.core.common;

/**
 * The "success" body of a location manager web service reply. The client reads only whether
 * one came back.
 */
public class LocationManagerResponse {
}
