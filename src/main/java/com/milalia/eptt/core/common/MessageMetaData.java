package com.milalia.eptt.core.common;

import java.util.Date;

/**
 * Class to represent a meta data associated with a message
 *
 */
public class MessageMetaData {


    public long mid;
    public String summary;
    public MessageParticipant sender;
    public String group;
    public Date timestamp;
    public int type;
    public int status;
    public int gid;
    public boolean senderNotReceiver;
    public int total;
    public int received;
    public int opened;
    public MessageParticipant[] receivers = null;

    /**
     * Convert to string
     *
     * @return  the object as a string
     */

    @Override
    public String toString() {

        // Only timestamp is null-safe. sender must be non-null, and receivers are left out of the
        // text.
        String t =  (timestamp != null) ? timestamp.toString() : "NULL";
        return("MID: " + mid + " Fr: " + sender.username + " G: " + group + " T: " + t + " : " + type + " : " + status + " : " + summary + " : " + total + " : " + received + " : " + opened);
    }

}
