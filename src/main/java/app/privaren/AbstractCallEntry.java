package app.privaren;

import com.milalia.eptt.core.common.CallHistEntry;

/**
 * Adds a timestamp and a channel, default 0, to CallHistEntry; subclasses supply the call type.
 */
public abstract class AbstractCallEntry extends CallHistEntry {
    /** The recents row id (_id) of this entry. */
    public long id;
    public long timestamp;
    public int channel = 0;

    public abstract int getCallType();
}
