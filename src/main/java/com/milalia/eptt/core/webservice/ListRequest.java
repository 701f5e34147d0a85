package com.milalia.eptt.core.webservice;

/**
 * Asks the list service for one list: "contacts", "groups" or "members" (with the group id), at
 * the list syncer version the client speaks.
 */
public final class ListRequest extends WebserviceRequest.Request {
    public String request = "getList";
    public String list;
    public int gid;
    public int version;

    public ListRequest(String list, int gid, int version) {
        this.list = list;
        this.gid = gid;
        this.version = version;
    }
}
