/*
 * Key-event metadata adding timing, source name, tag and a consumed flag, initially false.
 */
package app.privaren;

import com.milalia.eptt.core.common.MessageMetaData;

public final class KeyEventMetaData extends MessageMetaData {
    public KeyTiming timing;
    public String sourceName = null;
    public String tag = null;
    public boolean consumed = false;
}
