/*
 * Call history entry whose call type is always 0.
 */
package app.privaren;

public final class NoCallEntry extends AbstractCallEntry {
    @Override
    public final int getCallType() {
        return 0;
    }
}
