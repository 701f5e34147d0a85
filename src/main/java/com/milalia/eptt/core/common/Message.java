package com.milalia.eptt.core.common;

/**
 * The content of one message as fetched by getMessage: its text and its JPEG image (as sent,
 * base64 text), either may be null.
 */
public class Message {

    public int mid;
    public String text;
    public String image;
}
