/*
 * Runnable that reports a busy reader to the owner's listener as error code 0 with the text
 * "Reader busy"; that listener must be a ListCache.DbObserver.
 */
package app.core3;

import app.contactlist.ListCache;

public final class ReaderBusyNotifier implements Runnable {
    public final EncryptedDatabase owner;

    public ReaderBusyNotifier(EncryptedDatabase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((ListCache.DbObserver) owner.listener).onError(0, "Reader busy");
    }
}
