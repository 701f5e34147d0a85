package com.milalia.eptt.core.webservice;

/**
 * Sets the status of one received message (1 read, 2 deleted).
 */
public final class StatusMessageRequest extends WebserviceRequest.Request {
    public String request = "statusMessage";
    public int mid;
    public int status;

    public StatusMessageRequest(int mid, int status) {
        this.mid = mid;
        this.status = status;
    }
}
