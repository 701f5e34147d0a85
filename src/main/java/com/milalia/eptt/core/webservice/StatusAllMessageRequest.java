package com.milalia.eptt.core.webservice;

/**
 * Sets the status of every message of the user: 1 marks all read, 2 deletes all.
 */
public final class StatusAllMessageRequest extends WebserviceRequest.Request {
    public String request = "statusAllMessages";
    public int status;

    public StatusAllMessageRequest(int status) {
        this.status = status;
    }
}
