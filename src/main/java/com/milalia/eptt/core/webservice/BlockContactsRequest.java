package com.milalia.eptt.core.webservice;

/**
 * blockContacts / unblockContacts with the contacts' user ids.
 */
public final class BlockContactsRequest extends WebserviceRequest.Request {
    public String request;
    public int[] contacts;

    public BlockContactsRequest(String request, int[] contacts) {
        this.request = request;
        this.contacts = contacts;
    }
}
