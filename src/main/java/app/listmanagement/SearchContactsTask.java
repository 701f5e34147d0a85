/*
 * Sends a search request for contacts or groups matching query. process() first checks the flag
 * that matches the search kind (failure 33), then a no-spaces rule for low list types (failure
 * 60), then setEnabled(false) on the platform (failure 19). When all pass, it wraps a
 * SearchRequest with the hex transaction nonce and queues it as a type 4097 transaction.
 */
package app.listmanagement;

import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.webservice.SearchRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;

/**
 * User request to search.
 */
public final class SearchContactsTask extends EventQueue.QueuedEvent {
    public final ListManagerController manager;
    public final boolean groupSearch;
    public final String query;

    public SearchContactsTask(ListManagerController manager, boolean groupSearch, String query) {
        this.manager = manager;
        this.groupSearch = groupSearch;
        this.query = query;
    }

    @Override
    public final void process() {
        DebugLog.debug3(32, "LMv2: search: group=", groupSearch, " value=", query);

        // A contact search (groupSearch false) needs manager.autoRetry, and a group search needs
        // manager.autoSearch.
        if (!(!groupSearch && manager.autoRetry || groupSearch && manager.autoSearch)) {
            manager.listener.onFailure(33, "search");
            return;
        }

        // When listType is below 3, a query containing a space is refused: "ab cd" at listType 2
        // gives failure 60, while at listType 3 it passes. A null query skips this check.
        if ((manager.listType < 3) && (query != null) && query.contains(" ")) {
            manager.listener.onFailure(60, "spaces not allowed");
            return;
        }

        if (!manager.platform.setEnabled(false)) {
            manager.listener.onFailure(19, null);
            return;
        }

        SearchRequest rt = new SearchRequest(this.groupSearch, this.query);
        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        final TransactionProcessor.Transaction trans = manager.new ListManagerRequest(val);
        trans.type = 4097;
        manager.transport.addTransaction(trans);
    }
}
