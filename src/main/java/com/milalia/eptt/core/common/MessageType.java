package com.milalia.eptt.core.common;

/**
 * Class to represent the various types of messages. Make sure the indices are bitmasks
 *
 *
 */
public class MessageType {

    /**
     * Values are bit flags so several types can be combined in one int, e.g. TEXT | IMAGE = 3. A
     * new type must use the next free bit, 0x0004.
     */
    public static final int TEXT       = 0x0001;
    public static final int IMAGE      = 0x0002;

    public static final String MIME_TYPE_TEXT  = "text/plain";
    public static final String MIME_TYPE_IMAGE = "image/jpeg";

    /**
     * Parse a string of message types into the coresponding index
     *
     * @param str the string to parse
     *
     * @return the resulting index
     */
    public static int parseString(String str) {

        // Accepts one exact, case-sensitive name only. Anything else returns -1, and null throws.
        if(str.equals("TEXT"))
            return(MessageType.TEXT);
        else if(str.equals("IMAGE"))
            return(MessageType.IMAGE);

        return(-1);
    }


    /**
     * Create a human readable string
     *
     * @param types The message type
     *
     * @return A human readable message
     */
    public static String toString(int types) {

        // Names are joined with no separator: 3 gives "TEXTIMAGE" and 0 gives "".
        String str = "";
        if((types & MessageType.TEXT) == MessageType.TEXT)
           str += "TEXT";
        if((types & MessageType.IMAGE) == MessageType.IMAGE)
           str += "IMAGE";

        return(str);
    }
}
