/*
 * Sends signed list-sync transactions through a TransactionProcessor and routes their outcomes to
 * a target's list cache state. SyncTask names each transaction by listName and reports to the
 * shared ListSyncCallback, which parses responses and calls onListFetched, or calls onFetchError
 * with a failure type. target must be set to a ListCache.ServiceListener before any callback runs,
 * since both paths cast it.
 */
package app.sync;

import app.contactlist.ListCache;
import app.core.Chunks;
import app.core.CryptoProvider;
import app.core.DebugLog;
import app.core.ResponseParser;
import app.transaction.TransactionProcessor;

import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.TransactionProcessorError;
import com.milalia.eptt.jcommon.TcpTransport;

public final class ListSyncer {
    public String listName = null;
    /**
     * A retryCount of 5 or more makes SyncTask choose the V3 protocol.
     */
    public int retryCount = 5;
    public final Chunks client;
    public final ResponseParser parser;
    public final CryptoProvider session;
    public SyncTarget target = null;
    public final ListSyncCallback resultListener = new ListSyncCallback();
    public final TransactionProcessor transactionProcessor;

    public final class ListSyncCallback implements TransactionProcessor.TransactionListener {
        public ListSyncCallback() {
        }

        @Override
        public final void onError(TransactionProcessor.Transaction transaction, int errorCode, String message) {
            DebugLog.event("LIST_SYNCER ERROR=%s NETWORK=%s", TransactionProcessorError.getName(errorCode), String.valueOf(((TcpTransport) ListSyncer.this.client).getIpVersion()));
            // Error code 5 maps to failure type 1, and every other code maps to 0.
            boolean isCodeFive = errorCode == 5;
            ListCache.ListState state = ((ListCache.ServiceListener) ListSyncer.this.target).listCache.state;
            int failureType = isCodeFive ? 1 : 0;
            state.onFetchError(failureType, message);
        }

        @Override
        public final void onResponse(TransactionProcessor.Transaction transaction, byte[] response) {
            int failureType;
            ListSyncer listSyncer = ListSyncer.this;
            try {
                // The response bytes are decoded as UTF-8, and the transaction type is offset by
                // 12288 before parsing.
                List list = listSyncer.parser.parseListResponse(new String(response, "UTF-8"), transaction.type - 12288);
                // A null list falls through to the error path below, as a thrown exception does.
                if (list != null) {
                    ListCache.ListState state = ((ListCache.ServiceListener) listSyncer.target).listCache.state;
                    state.onListFetched(list);
                    return;
                }
            } catch (Exception e) {
                DebugLog.exception(e);
            }
            // Failure type 2 is reported only when the parser's last error has code 2; a missing
            // error or any other code gives 1.
            if (listSyncer.parser.getLastError() == null || listSyncer.parser.getLastError().code != 2) {
                failureType = 1;
            } else {
                failureType = 2;
            }
            ListCache.ListState failedState = ((ListCache.ServiceListener) listSyncer.target).listCache.state;
            // No message is passed on a parse failure, unlike in onError.
            failedState.onFetchError(failureType, null);
        }
    }

    public final class SyncTask extends TransactionProcessor.SignedTransaction {
        public SyncTask(String request) {
            // listName is read when the task is constructed, so it must be set before a SyncTask
            // is created.
            super(ListSyncer.this.listName, request, ListSyncer.this.resultListener);
        }

        @Override
        public final boolean useV3Protocol() {
            return ListSyncer.this.retryCount >= 5;
        }
    }

    public interface SyncTarget {
    }

    public ListSyncer(Chunks client, ResponseParser parser, CryptoProvider session, TransactionProcessor transactionProcessor) {
        this.client = client;
        this.parser = parser;
        this.session = session;
        this.transactionProcessor = transactionProcessor;
    }
}
