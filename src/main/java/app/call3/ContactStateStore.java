/*
 * Contract for recent-call state: listing, finding, deleting and refreshing recent calls, and
 * reading the missed-call endless alert flag. getRecentCalls is a Kotlin suspend function that
 * takes a Continuation.
 */
package app.call3;

import java.util.List;

import app.callevent.RecentCallItem;
import app.privaren.AbstractCallEntry;

public interface ContactStateStore {

    boolean isMissedCallEndlessAlertEnabled();

    void refresh();

    void deleteAllRecentCalls();

    Object getRecentCalls(kotlin.coroutines.Continuation<? super List<RecentCallItem>> contin);

    void deleteRecentCall(long id);

    AbstractCallEntry findRecentCall(AbstractCallEntry entry);

    AbstractCallEntry getRecentCall(long id);
}
