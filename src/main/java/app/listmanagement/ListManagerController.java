/*
 * Sends list-management transactions and routes their results to a ListManagementListener. Each
 * ListManagerRequest is signed with the controller's listKey and reports back to the one shared
 * ResponseHandler, which switches on the transaction type: 4096 reports code 0, 4097 delivers
 * search results, and 4098 fills in placeholder participant names in active calls. Failed
 * transactions and unparsable responses notify the request's optional callback and map the failure
 * to a numeric listener code. The listener defaults to a no-op, and session must be a
 * CoreManager.AddressListener before noNetworkContacts runs or a 4098 response arrives, because
 * both cast it.
 */
package app.listmanagement;

import app.audio3.CallEventDispatcher;
import app.call.CallInstance;
import app.call.CallManager;
import app.core.Chunks;
import app.core.CryptoProvider;
import app.core.DebugLog;
import app.core.ResponseParser;
import app.core.TimerTypes;
import app.core2.CoreCallback;
import app.core2.CoreManager;
import app.listener.ListManagementListener;
import app.listener.ListenerContracts;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.ListManagementResponse;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.core.common.TransactionProcessorError;
import com.milalia.eptt.core.webservice.WebserviceFailureResponse;
import com.milalia.eptt.jcommon.TcpTransport;

public final class ListManagerController {

    /**
     * No-op listener the controller starts with, so handler code calls listener without null
     * checks.
     */
    public final NullListener nullListener = new NullListener();
    public ListManagementListener listener = nullListener;
    public ListSession session = null;

    public boolean autoRetry = true;
    public boolean autoSearch = true;
    /**
     * Read when each ListManagerRequest is constructed, so a later change affects only requests
     * built afterwards.
     */
    public String listKey = null;
    public int listType = 2;

    public final EventQueue requestFactory;
    public final TcpTransport platform;
    public final TransactionProcessor transport;
    public final ResponseParser listManagerApi;
    public final CryptoProvider contactStore;
    public final TimerTypes callDataStore;
    /**
     * One handler instance serves every request this controller creates.
     */
    public final ResponseHandler responseHandler = new ResponseHandler();

    public ListManagerController(EventQueue requestFactory, Chunks platform,
                                 ResponseParser listManagerApi, CryptoProvider contactStore,
                                 TransactionProcessor transport, TimerTypes callDataStore)
    {
        this.requestFactory = requestFactory;
        // The Chunks argument must be a TcpTransport or construction throws ClassCastException; it
        // is used for the IP version in error logs.
        this.platform       = (TcpTransport) platform;
        this.transport      = transport;
        this.listManagerApi = listManagerApi;
        this.contactStore   = contactStore;
        this.callDataStore  = callDataStore;
    }

    /**
     * Returns true unless some entry, found by id in the session's contact list, has a nonzero
     * networkType; a null contact list or an empty array gives true, and an entry with networkType
     * 2 gives false.
     */
    public static boolean noNetworkContacts(ListManagerController controller, ContactList.Entry[] entries) {
        boolean unused = true;
        ContactList contactList = ((CoreManager.AddressListener) controller.session)
                .coreManager
                .contactList;

        if (contactList != null) {
            int count = entries.length;
            int i = 0;
            while (true) {
                if (i < count) {
                    // Ids missing from the contact list are skipped rather than counted as network
                    // contacts.
                    ContactList.Entry entry = contactList.getEntryByUid(entries[i].id);
                    if (entry != null) {
                        if (entry.networkType != 0) {
                            unused = false;
                            break;
                        }
                    }
                    i++;
                } else {
                    break;
                }
            }
        }

        return unused;
    }

    /**
     * Inner class, so it captures the controller's listKey and responseHandler; the callback stays
     * null unless a caller sets it, and a set callback must also implement CoreCallback.
     */
    public final class ListManagerRequest extends TransactionProcessor.SignedTransaction {
        public Callback callback = null;

        public ListManagerRequest(String url) {
            super(ListManagerController.this.listKey, url, responseHandler);
        }

        @Override
        public boolean useV3Protocol() {
            // Every list request uses the v3 protocol.
            return true;
        }
    }

    /**
     * Ignores every event; used as the default listener.
     */
    public static final class NullListener implements ListManagementListener {

        @Override
        public void onCode(int code) {
        }

        @Override
        public void onListReceived(int totalCount, int pageNumber, ListManagementResponse.LmEntry[] results) {
        }

        @Override
        public void onFailure(int failureType, String reason) {
        }
    }

    /**
     * Receives outcomes for all list-manager transactions and turns them into listener codes,
     * search results or call participant updates.
     */
    public final class ResponseHandler implements TransactionProcessor.TransactionListener {

        @Override
        public void onError(TransactionProcessor.Transaction transaction, int transactionError, String message) {
            DebugLog.debug3(1, "LMv2: error: ", transactionError, ": ", message);
            String transactionName;
            // Type names feed only the event log below.
            switch (transaction.type) {
                case 4097:
                    transactionName = "SEARCH";
                    break;
                case 4096:
                    transactionName = "NON_SEARCH";
                    break;
                case 4098:
                    transactionName = "CONTACT_INFO";
                    break;
                case 4099:
                    transactionName = "BLOCK";
                    break;
                default:
                    transactionName = "UNKNOWN";
                    break;
            }
            DebugLog.event("LIST_MANAGER ERROR=%s TYPE=%s NETWORK=%s",
                    TransactionProcessorError.getName(transactionError),
                    transactionName,
                    String.valueOf(platform.getIpVersion()));

            // Notify any registered transaction callback.
            if (transaction instanceof ListManagerRequest) {
                // The callback is told of completion before the listener gets its code.
                Callback cb = ((ListManagerRequest) transaction).callback;
                if (cb != null) {
                    ((CoreCallback) cb).onComplete();
                }
            }

            // Pass back error to the listener.
            switch (transactionError) {
                // TRANSACTION_CANCELED sends no code to the listener. SECURITY_VIOLATION,
                // SIGNATURE_FAILURE and SSL_HANDSHAKE_FAILURE map to code 2, and anything else
                // maps to 14.
                case TransactionProcessorError.TRANSACTION_CANCELED:
                    break;
                case TransactionProcessorError.SECURITY_VIOLATION:
                case TransactionProcessorError.SIGNATURE_FAILURE:
                case TransactionProcessorError.SSL_HANDSHAKE_FAILURE:
                    listener.onCode(2);
                    break;
                default:
                    listener.onCode(14);
                    break;
            }
        }

        @Override
        public void onResponse(TransactionProcessor.Transaction transaction, byte[] rawResponse) {
            ListManagementResponse response;
            String exceptionMessage = null;

            // Decodes with the platform default charset.
            String responseText = new String(rawResponse);
            DebugLog.debug1(32, "LMv2: parseResults: ", responseText);

            // Parse the response, checking for a parser exception.
            try {
                // A parser exception leaves response null and takes the failure path below with
                // the exception text.
                response = listManagerApi.parseListManagerResponse(responseText);
            } catch (Exception e) {
                DebugLog.exception(e);
                exceptionMessage = e.toString();
                response = null;
            }

            // On this success path the request callback is not invoked, and a type such as 4099
            // falls through with no listener call.
            if (response != null) {
                // Handle any successful response from the server.
                switch (transaction.type) {
                    case 4096:
                        listener.onCode(0);

                        break;
                    case 4097:
                        DebugLog.debug2(8, "LMv2: Got ", response.totalResults, " results");
                        // A positive total with no array is reset to 0, so the listener never gets
                        // a count it cannot read entries for.
                        if (response.totalResults > 0 && response.results == null) {
                            response.totalResults = 0;
                            DebugLog.debug0(2, "LMv2: results array null");
                        }
                        else if (response.results != null) {
                            for (int i = 0; i < response.results.length; i++) {
                                DebugLog.debug1(32, "LMv2: ", response.results[i].name);
                            }
                        }
                        listener.onListReceived(response.totalResults, response.pageNumber, response.results);
                        break;
                    case 4098:
                        // fetched 'missing call data' result
                        DebugLog.debug2(8, "LMv2: Got ", response.results == null ? 0 : response.results.length, " results");

                        // update names for each participant in corresponding call(s)
                        ListManagementResponse.LmEntry[] lmEntries = response.results;
                        // Requires session to be a CoreManager.AddressListener.
                        CallManager callManager = ((CoreManager.AddressListener) session).coreManager.callManager;
                        CallInstance[] calls;
                        // Copies the active calls under their lock, so the updates below run
                        // without holding it.
                        synchronized (callManager.actives) {
                            calls = callManager.actives.toArray(new CallInstance[0]);
                        }
                        for (CallInstance ci : calls) {
                            if (ci.callData == null) {
                                continue;
                            }

                            // With no entries, nothing changes for any call.
                            if (lmEntries != null && lmEntries.length > 0) {
                                boolean updatedGui = false;
                                boolean qtFromList = false;

                                for (Participant participant : ci.callData.participants) {
                                    // Only placeholder names are replaced; userId 42 named
                                    // "UID:42" takes the name of the entry with id 42.
                                    if (participant.name.equals("UID:" + participant.userId)) {
                                        boolean isMatch = false;
                                        for (ListManagementResponse.LmEntry entry : lmEntries) {
                                            if (entry.id == participant.userId) {
                                                isMatch = true;
                                                participant.name = entry.name;
                                                participant.firstName = entry.first;
                                                participant.lastName = entry.last;

                                                // record the participant
                                                if (participant.state == Participant.State.JOINED) {
                                                    // Only joined participants are recorded with the
                                                    // updated name.
                                                    ci.recordParticipant(participant);
                                                }

                                                // Matches the current talker by either index or user
                                                // id.
                                                boolean isQt = ((participant.index == ci.currentTalkerIndex) || (participant.userId == ci.currentTalkerUid));
                                                qtFromList |= isQt;
                                                DebugLog.debug7(32, "CI[", ci.callId, "]: Set participant[",
                                                        participant.index, "]=", participant.name, ", isTalker=", isQt ? "Yes" : "No");
                                                // The first matching entry wins for each
                                                // participant.
                                                break;
                                            }
                                        }

                                        updatedGui |= isMatch;
                                    }
                                }

                                // No break here, so if several entries share the originator id,
                                // the last one's names remain.
                                if (ci.callData.callHistEntry.originator != null) {
                                    for (ListManagementResponse.LmEntry entry : lmEntries) {
                                        if (entry.id == ci.callData.originatorId) {
                                            DebugLog.debug3(32, "CI[", ci.callId, "]: Set callhistEntry.originator=", entry.name);
                                            CallHistEntry.Participant originator = ci.callData.callHistEntry.originator;
                                            originator.username = entry.name;
                                            originator.firstName = entry.first;
                                            originator.lastName = entry.last;
                                        }
                                    }
                                }

                                // update anything in the UI if participants changed
                                ListenerContracts.Marker callListener = ci.eventListener;
                                // Only participant renames trigger a UI refresh; an
                                // originator-only change does not.
                                if (callListener != null && updatedGui) {
                                    ((CallEventDispatcher) callListener).callUpdate();
                                    // if the current talker was among the updated participants, report it again
                                    if (qtFromList && ci.callProc.state == 3) {
                                        // In call state 3, a renamed talker is resolved again and
                                        // floorTaken is re-sent so the displayed talker name
                                        // updates.
                                        ci.updateCurrentTalker(null);
                                        ((CallEventDispatcher) ci.eventListener).floorTaken(ci.currentTalker, ci.currentTalkerEmergency);
                                    }
                                }
                            }
                        }
                        break;
                }

                // Skips the failure handling below after any successful parse.
                return;
            }

            // Notify any registered transaction callback.
            if (transaction instanceof ListManagerRequest) {
                Callback cb = ((ListManagerRequest) transaction).callback;
                if (cb != null) {
                    ((CoreCallback) cb).onComplete();
                }
            }

            // Pass an appropriate response code to the listener.
            int errorCode = 9;
            // The default 9 has no case in the switch, so it becomes status 14 unless the parser
            // supplies a failure code.
            WebserviceFailureResponse.Failure reason = listManagerApi.getLastError();
            if (reason != null) {
                errorCode = reason.code;
            }

            int transType = transaction.type;
            // If we got an error response we try to map this back to some standard errors exposed to the client.
            int status;
            DebugLog.debug3(1, "LMv2: code: ", errorCode, ": ", exceptionMessage);
            // Server failure codes 2 through 8 map to listener statuses; code 4, for example,
            // becomes 8, and anything else becomes 14.
            switch (errorCode) {
                case 2:
                    status = 3;
                    break;
                case 3:
                    status = 7;
                    break;
                case 4:
                    status = 8;
                    break;
                case 5:
                    status = 9;
                    break;
                case 6:
                    status = 11;
                    break;
                case 7:
                    status = 17;
                    break;
                case 8:
                    status = 13;
                    break;
                default:
                    status = 14;
                    break;
            }

            // Missing-call-data failures are only logged per call that has call data, and the
            // listener is not notified.
            if (transType == 4098) {
                // log the failure for each call that has call data
                CallManager callManager = ((CoreManager.AddressListener) session).coreManager.callManager;
                CallInstance[] calls;
                synchronized (callManager.actives) {
                    calls = callManager.actives.toArray(new CallInstance[0]);
                }
                for (CallInstance ci : calls) {
                    if (ci.callData != null) {
                        DebugLog.debug3(1, "CI[", ci.callId, "]: error fetching missing call data result=", status);
                    }
                }
            }
            else {
                listener.onCode(status);
            }
        }
    }

    /**
     * Marker type; the handler casts set callbacks to CoreCallback to call onComplete.
     */
    public interface Callback {
    }

    /**
     * Marker type; the controller casts its session to CoreManager.AddressListener.
     */
    public interface ListSession {
    }
}
