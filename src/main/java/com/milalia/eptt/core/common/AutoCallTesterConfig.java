package com.milalia.eptt.core.common;

/** The auto call tester's timing (milliseconds) and the number of talk bursts in each call. */
public final class AutoCallTesterConfig {
    public int startupDelay;
    public int burstsPerCall;
    public int interBurstDelay;
    public int interCallTimeout;
    public int recordTimeout;
}
