package com.milalia.eptt.core.webservice;

/**
 * Asks for the delivery counters (total, received, opened) of the messages the user sent.
 */
public final class StatusListRequest extends WebserviceRequest.Request {
    public String request = "getStatusList";
}
