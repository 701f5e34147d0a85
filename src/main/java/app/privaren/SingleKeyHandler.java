/*
 * Call entry whose getCallType always returns 1; everything else is inherited from
 * AbstractCallEntry.
 */
package app.privaren;

public final class SingleKeyHandler extends AbstractCallEntry {

    @Override
    public final int getCallType() {
        return 1;
    }
}
