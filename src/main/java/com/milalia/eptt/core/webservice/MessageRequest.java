package com.milalia.eptt.core.webservice;

/**
 * A request on one message by its id, e.g. "getMessage" for its content.
 */
public final class MessageRequest extends WebserviceRequest.Request {
    public String request;
    public int mid;

    public MessageRequest(String request, int mid) {
        this.request = request;
        this.mid = mid;
    }
}
