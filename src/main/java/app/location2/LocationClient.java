package app.location2;

import app.core.Chunks;
import app.core.CryptoProvider;
import app.core.DebugLog;
import app.core.ResponseParser;
import app.eventqueue.EventQueue;
import app.listener.NamedLocationListener;
import app.transaction.TransactionProcessor;

import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.LocationManagerResponse;
import com.milalia.eptt.core.common.NamedLocationInfo;
import com.milalia.eptt.core.webservice.WebserviceFailureResponse;
import com.milalia.eptt.core.webservice.WebserviceRequest;

/**
 * Client of the location manager web service: fetches the last known locations of contacts or of
 * a group's members with signed transactions and hands them to callback. Requests run on the core
 * event queue (see locator.RequestLocationsTask and RequestGroupLocationsTask).
 */
public final class LocationClient {
    public final EventQueue queue;
    public final Chunks network;
    public final ResponseParser parser;
    public final CryptoProvider crypto;
    public final TransactionProcessor transactions;
    public final NamedLocationListener noOpCallbacks = new NoOpCallbacks();
    /** Never null: the no-op callbacks until the service attaches its relay. */
    public NamedLocationListener callback = noOpCallbacks;
    public final ResponseHandler responseHandler = new ResponseHandler();
    /** Web service address; set by start(). */
    public String url;
    public boolean started;

    public LocationClient(EventQueue queue, Chunks network, ResponseParser parser, CryptoProvider crypto, TransactionProcessor transactions) {
        this.queue = queue;
        this.network = network;
        this.parser = parser;
        this.crypto = crypto;
        this.transactions = transactions;
    }

    /** The location feature is on for this session: requests go to url from now on. */
    public final void start(String url) {
        this.url = url;
        this.started = true;
    }

    /** On the event queue. userIds null asks for every contact. */
    public final void requestLocations(int[] userIds) {
        send(new LocationRequest("getLocations", userIds, 0));
    }

    /** On the event queue. */
    public final void requestGroupLocations(int gid) {
        send(new LocationRequest("getGroupLocations", null, gid));
    }

    public final void send(LocationRequest request) {
        if (!started) {
            callback.onError(ErrorCode.FEATURE_NOT_SUPPORTED, "Location");
            return;
        }
        DebugLog.debug1(8, "LC: ", request.request);
        WebserviceRequest webserviceRequest = new WebserviceRequest(request, Helpers.toHexString(crypto.getTransactionNonce()));
        transactions.addTransaction(new Transaction(parser.packWebserviceRequest(webserviceRequest)));
    }

    /** getLocations: userIds (absent for all contacts); getGroupLocations: gid. */
    public static final class LocationRequest extends WebserviceRequest.Request {
        public String request;
        public int[] userIds;
        public int gid;

        public LocationRequest(String request, int[] userIds, int gid) {
            this.request = request;
            this.userIds = userIds;
            this.gid = gid;
        }
    }

    public final class Transaction extends TransactionProcessor.SignedTransaction {
        public Transaction(String request) {
            super(LocationClient.this.url, request, LocationClient.this.responseHandler);
        }

        @Override
        public final boolean useV3Protocol() {
            return true;
        }
    }

    public final class ResponseHandler implements TransactionProcessor.TransactionListener {
        @Override
        public void onResponse(TransactionProcessor.Transaction transaction, byte[] data) {
            String text = new String(data);
            DebugLog.debug1(32, "LC: response: ", text);
            LocationManagerResponse response = null;
            try {
                response = parser.parseLocationManagerResponse(text);
            } catch (Exception e) {
                DebugLog.exception(e);
            }
            if (response == null) {
                WebserviceFailureResponse.Failure failure = parser.getLastError();
                callback.onError(failure != null ? failure.code : 4, "Location");
                return;
            }
            callback.onLocationsReceived(response.locations != null ? response.locations : new NamedLocationInfo[0]);
        }

        @Override
        public void onError(TransactionProcessor.Transaction transaction, int error, String message) {
            DebugLog.debug3(8, "LC: error: ", error, ":", message);
            callback.onError(error, message);
        }
    }

    public static final class NoOpCallbacks implements NamedLocationListener {
        @Override
        public void onLocationsReceived(NamedLocationInfo[] locations) {
        }

        @Override
        public void onError(int errorCode, String details) {
        }
    }
}
