package com.milalia.eptt.core.webservice;

/**
 * getContactInfo: names for user ids met in a call, with the call's token (base64, URL-safe).
 */
public final class GetContactInfoRequest extends WebserviceRequest.Request {
    public String request = "getContactInfo";
    public int[] contacts;
    public String token;

    public GetContactInfoRequest(int[] contacts, String token) {
        this.contacts = contacts;
        this.token = token;
    }
}
