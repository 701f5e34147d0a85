package com.milalia.eptt.core.webservice;

/**
 * addMembersToGroup / deleteMembersFromGroup: a group id and the members' user ids.
 */
public final class GroupMembersRequest extends WebserviceRequest.Request {
    public String request;
    public int gid;
    public int[] members;

    public GroupMembersRequest(String request, int gid, int[] members) {
        this.request = request;
        this.gid = gid;
        this.members = members;
    }
}
