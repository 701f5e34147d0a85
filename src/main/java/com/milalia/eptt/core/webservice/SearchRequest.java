package com.milalia.eptt.core.webservice;

/**
 * searchGroups / searchContacts in the directory for a name.
 */
public final class SearchRequest extends WebserviceRequest.Request {
    public String request;
    public String value;

    public SearchRequest(boolean groupSearch, String value) {
        this.request = groupSearch ? "searchGroups" : "searchContacts";
        this.value = value;
    }
}
