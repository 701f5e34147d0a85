package com.milalia.eptt.core.webservice;

/**
 * createGroup: a personal group (only its owner sees it) or a member group, named, with the
 * members' user ids.
 */
public final class CreateGroupRequest extends WebserviceRequest.Request {
    public String request = "createGroup";
    public String groupType;
    public String name;
    public int[] members;

    public CreateGroupRequest(boolean personal, String name, int[] members) {
        this.groupType = personal ? "PERSONAL" : "MEMBER";
        this.name = name;
        this.members = members;
    }
}
