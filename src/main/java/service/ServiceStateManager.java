package service;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The lower layer's service state as the session last saw it: stopped, offline (no signalling
 * connection) or idle (registered and reachable). lastReportedState and lastReportedMode hold
 * what was last sent to the server, -1 forcing the next report.
 */
public final class ServiceStateManager {

    public enum ServiceStateValue {
        STOPPED,
        OFFLINE,
        IDLE
    }

    public final AtomicReference<ServiceStateValue> serviceState = new AtomicReference<>(ServiceStateValue.STOPPED);
    public int lastReportedState = -1;
    public int lastReportedMode = -1;

    public void setServiceState(ServiceStateValue value) {
        serviceState.set(value);
    }
}
