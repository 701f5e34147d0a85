package com.milalia.eptt.core.common;

/**
 * A message to send: its text and/or image, the template it was made from, and the group (toGid)
 * or the contacts (toUids) it goes to.
 */
public class OutgoingMessage {

    public String text;
    public String image;
    public int templateId;
    public int toGid;
    public int[] toUids;

    public OutgoingMessage(String text, String image, int templateId) {
        this.text = text;
        this.image = image;
        this.templateId = templateId;
    }
}
