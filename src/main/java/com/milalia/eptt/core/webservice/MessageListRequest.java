package com.milalia.eptt.core.webservice;

/**
 * Asks for the metadata of the messages newer than sinceMid, or of the listed mids only when
 * mids is given.
 */
public final class MessageListRequest extends WebserviceRequest.Request {
    public String request = "getMessageList";
    public int sinceMid;
    public int[] mids;

    public MessageListRequest(int sinceMid, int[] mids) {
        this.sinceMid = sinceMid;
        this.mids = mids;
    }
}
