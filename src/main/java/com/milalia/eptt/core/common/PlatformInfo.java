/*
 * Groups platform description fields and call-handling settings as public mutable fields; maxCalls
 * defaults to 4 and forceGroupOrChannelMode to ForceMode.NONE.
 */
package com.milalia.eptt.core.common;

public final class PlatformInfo {

    public int platformId;

    public String os;
    public String brand;
    public String model;
    public String make;
    public String osVer;
    public int softwareVersion;
    public boolean locationOsDriven = false;
    public String clientId = null;

    public int maxCalls = 4;
    public boolean forceSingleChanelIsolation = false;
    /**
     * Takes one of the ForceMode codes 0 to 2.
     */
    public int forceGroupOrChannelMode = ForceMode.NONE;
    public boolean allowAdhocInSingleChannelIsolation = true;

    public static final class ForceMode {
        public static final int NONE = 0;
        public static final int GROUP = 1;
        public static final int CHANNEL = 2;
    }
}
