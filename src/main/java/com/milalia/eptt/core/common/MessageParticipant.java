package com.milalia.eptt.core.common;

/**
 * A sender or receiver of a message: uid and the names the server reports for it.
 */
public class MessageParticipant {

    public int uid;
    public String username;
    public String first;
    public String last;
    public String customer;
}
