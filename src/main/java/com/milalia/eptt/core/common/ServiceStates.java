package com.milalia.eptt.core.common;

/**
 * The user's service states sent to the server at registration: do not disturb, silent,
 * location sharing and duty mode, each 0 or 1.
 */
public final class ServiceStates {
    public int dnd;
    public int silent;
    public int location;
    public int dutyMode;
}
