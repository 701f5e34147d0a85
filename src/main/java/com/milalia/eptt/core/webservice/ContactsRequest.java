package com.milalia.eptt.core.webservice;

/**
 * addContacts / deleteContacts with the contacts' user ids.
 */
public final class ContactsRequest extends WebserviceRequest.Request {
    public String request;
    public int[] contacts;

    public ContactsRequest(String request, int[] contacts) {
        this.request = request;
        this.contacts = contacts;
    }
}
