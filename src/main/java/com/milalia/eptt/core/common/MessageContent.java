package com.milalia.eptt.core.common;

/**
 * One part of a message: its position, its MIME type ("text/plain" or "image/jpeg") and its data.
 */
public class MessageContent {

    public int index;
    public String type;
    public String data;

    public MessageContent(int index, String type, String data) {
        this.index = index;
        this.type = type;
        this.data = data;
    }
}
