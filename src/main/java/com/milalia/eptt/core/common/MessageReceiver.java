package com.milalia.eptt.core.common;

import java.io.Serializable;

/**
 * A contact (user id and username) or a group (group id and name) a message or a call goes to;
 * it travels in intent extras.
 */
public class MessageReceiver implements Serializable {

    public int uid;
    public String name;

    public MessageReceiver(int uid, String name) {
        this.uid = uid;
        this.name = name;
    }
}
