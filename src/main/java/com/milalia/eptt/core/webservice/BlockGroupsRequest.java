/*
 * The caller names the operation, so one shape serves blocking and unblocking a set of group ids.
 */
package com.milalia.eptt.core.webservice;

/**
 * blockGroups / unblockGroups with the group ids.
 */
public final class BlockGroupsRequest extends WebserviceRequest.Request {
    public String request;
    public int[] groups;

    public BlockGroupsRequest(String request, int[] groups) {
        this.request = request;
        this.groups = groups;
    }
}
