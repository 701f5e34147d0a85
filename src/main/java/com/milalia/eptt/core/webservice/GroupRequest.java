package com.milalia.eptt.core.webservice;

/**
 * addGroup / hideGroup / removeGroup / deleteGroup on one group id.
 */
public final class GroupRequest extends WebserviceRequest.Request {
    public String request;
    public int gid;

    public GroupRequest(String request, int gid) {
        this.request = request;
        this.gid = gid;
    }
}
