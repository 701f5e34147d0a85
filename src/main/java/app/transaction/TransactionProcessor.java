package app.transaction;

import app.core.Chunks;
import app.core.CryptoProvider;
import app.core.DataListener;
import app.core.DebugLog;
import app.core.TimerTypes;
import app.eventqueue.EventQueue;
import app.crypto.CryptoException;

import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.TransactionProcessorError;
import com.milalia.eptt.core.common.TransactionProcessorState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

/**
 * Queues transactions and runs them one at a time over a single reused
 * {@link DataListener} connection. Connection callbacks are posted to the
 * {@link EventQueue} as events and handled there.
 *
 * <p>States:
 * <pre>
 *   0  idle, nothing queued
 *   1  processing a transaction
 *   2  paused
 *   3  pause requested while processing
 *   4  backing off after repeated failures
 * </pre>
 *
 * <p>Errors fall into two categories:
 * <ul>
 *   <li><b>Recoverable</b> ({@code retryable=true}): the transaction is put back
 *       at the head of the queue. The first two consecutive failures are retried
 *       after 2 s, later ones use the exponential backoff timer (starting at 1 s,
 *       capped at 60 s).</li>
 *   <li><b>Fatal</b> ({@code retryable=false}): the error is forwarded to the
 *       listener immediately and the transaction is discarded.</li>
 * </ul>
 *
 * <p>Two transaction encoding formats are supported:
 * {@link FormTransaction} (URL-encoded form data) and
 * {@link SignedTransaction} (an HMAC-signed, encrypted body).
 */
public final class TransactionProcessor {

    /**
     * Queue of transactions waiting to be executed; failed retryable ones go back to the head.
     */
    public final Vector<Transaction> pendingTransactions;

    /**
     * The transaction currently in flight, or null when idle.
     */
    public Transaction currentTransaction;

    /**
     * Connection reused across transactions; created on first use.
     */
    public DataListener connection;

    /**
     * Current processor state (0 idle, 1 processing, 2 paused, 3 pausing, 4 backoff).
     */
    public int state;

    /**
     * Observer that is notified when the processor state changes.
     */
    public ProcessorConnection stateListener;

    /**
     * Forwards connection callbacks to the event queue as events.
     */
    public final EventHandler eventHandler;

    /**
     * Device token sent with outbound requests.
     */
    public String deviceToken;

    /**
     * Timer task used to schedule retry attempts after transient failures.
     */
    public final BackoffTimerTask backoffTimerTask;

    public final Chunks connectionFactory;

    public final TimerTypes timer;

    public final CryptoProvider crypto;

    public final EventQueue eventQueue;

    /**
     * Current backoff interval in milliseconds. Starts at 1 s, doubles each time
     * the backoff timer is started (capped at 60 s), resets to 1 s when the
     * timer is cancelled.
     */
    public int backoffMillis;

    /**
     * Consecutive failure count since the last response.
     * After two quick retries the exponential backoff timer is used.
     */
    public int retryCount;

    public interface ProcessorConnection {
      /**
       * Called when the transaction processor transitions to a new state.
       */
      void setState(int newState);

      /**
       * @return true if form transactions are to be signed
       */
      boolean isReady();
    }
    
    /**
     * Receives the outcome of a completed or failed transaction.
     */
    public interface TransactionListener {
      /**
       * Called by the transaction processor when a transaction completes.
       * @param transaction the transaction that completed
       * @param response the response payload
       */
      void onResponse(Transaction transaction, byte[] response);

      /**
       * Called by the transaction processor when a transaction fails.
       * @param transaction the transaction that failed
       * @param errorCode error code
       * @param errorMessage optional detail string (may be null)
       */
      void onError(Transaction transaction, int errorCode, String errorMessage);
    }

    public TransactionProcessor(EventQueue eventQueue, Chunks connectionFactory, TimerTypes timer,
            CryptoProvider crypto) {
        // The queue starts with capacity 20 and grows by one element at a time.
        pendingTransactions = new Vector<>(20, 1);
        currentTransaction = null;

        eventHandler = new EventHandler();
        // The processor starts paused, so addTransaction only queues until resumeProcessing is
        // called.
        state = 2;

        connection = null;
        stateListener = null;
        deviceToken = null;
        backoffTimerTask = new BackoffTimerTask();
        backoffMillis = 1000;
        retryCount = 0;
        this.eventQueue = eventQueue;
        this.connectionFactory = connectionFactory;
        this.timer = timer;
        this.crypto = crypto;
    }

    /**
     * Backoff timer fired — retry processing all queued transactions.
     */
    public final class BackoffTimerTask extends TimerTypes.TimerTask2 {

        public BackoffTimerTask() {
            name = "TpBackoffTimer";
        }

        @Override
        public final void expired() {
            DebugLog.debug1(8, "TP", ": backoff timer expired");
            // This runs the queue head again. Nothing starts if the processor was paused in the
            // meantime.
            processTransactions();
        }
    }

    /**
     * HTTP form transaction.
     * Sends the query parameters in the URL and the form fields as POST data,
     * optionally signed.
     */
    public static final class FormTransaction extends Transaction {

        /**
         * URL query parameters.
         */
        public Hashtable<String, String> queryParameters;

        /**
         * Optional raw-bytes body. When non-null, used instead of the form fields.
         */
        public byte[] postData;

        /**
         * @param url        target endpoint URL.
         * @param params     values for <code>queryParameters</code>.
         * @param data       optional raw-bytes <code>postData</code>.
         * @param listener   listener receiving the result or an error.
         */
        public FormTransaction(String url, Hashtable<String, String> params, byte[] data,
                               TransactionListener listener) {
            // Form fields are null here, so the body comes from the raw postData bytes unless the
            // transaction is signed.
            super(url, null, listener);
            this.queryParameters = params;
            this.postData = data;
        }

        /**
         * Builds the URL with query parameters, sets the headers (Content-Type
         * defaults to application/x-www-form-urlencoded) and the POST data,
         * signing the form fields when the state listener asks for it.
         */
        @Override
        public final int execute(DataListener dataListener) {
            StringBuilder bodyBuilder;
            StringBuilder urlBuilder;
            urlBuilder = new StringBuilder(url);
            // bodyBuilder follows urlBuilder but keeps names and values unencoded. It is what gets
            // signed when there are no POST fields.
            bodyBuilder = new StringBuilder(urlBuilder.toString());

            if (queryParameters != null && (!(queryParameters.isEmpty()))) {
                boolean isFirst = true;
                Enumeration<String> elements = queryParameters.keys();
                while (elements.hasMoreElements()) {
                    String name = elements.nextElement();
                    String value = queryParameters.get(name);

                    // The first pair takes "?" and the rest take "&". Hashtable enumeration order
                    // is unspecified, so the pair order in the URL is not fixed.
                    if (!isFirst) {
                        urlBuilder.append("&");
                        bodyBuilder.append("&");
                    } else {
                        urlBuilder.append("?");
                        bodyBuilder.append("?");
                        isFirst = false;
                    }

                    bodyBuilder.append(name).append("=").append(value);
                    String encodedName = null;
                    String encodedValue = null;
                    try {
                        encodedName = URLEncoder.encode(name, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported
                    }
                    urlBuilder.append(encodedName).append("=");
                    try {
                        encodedValue = URLEncoder.encode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported
                    }
                    urlBuilder.append(encodedValue);
                }
            }

            DebugLog.debug2(32, "TP", ": doTransaction: ", urlBuilder.toString());
            // This returns -1 with nothing else set if there is no connection or if it rejects the
            // URL or method.
            if (dataListener != null && dataListener.setUrl(urlBuilder.toString()) && dataListener.setMethod(1)) {
                boolean hasContentType = false;

                // The 60000 ms default is not passed on, which leaves the connection's own read
                // timeout in place.
                if (timeoutMillis != 60000) {
                    dataListener.setReadTimeout(timeoutMillis);
                }

                if (headers != null) {
                    Enumeration<String> enumeration = headers.keys();

                    while (enumeration.hasMoreElements()) {

                        String key = enumeration.nextElement();
                        String headerValue = headers.get(key);
                        // The match is exact and case-sensitive, so a header spelled differently
                        // still gets the default Content-Type added as well.
                        if(key.equals("Content-Type")) hasContentType = true;
                        dataListener.setRequestProperty(key, headerValue);
                    }
                }

                if (!hasContentType) {
                    DebugLog.debug1(8, "TP", ": set default content type");
                    dataListener.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }

                // Signing reads stateListener, which is null after construction, so it must be set
                // first. A flagged transaction is always sent unsigned.
                if (!this.flagged && processor.stateListener.isReady()) {
                    byte[] nonceBuffer = new byte[4];
                    byte[] hmacBuffer = new byte[48];

                    StringBuilder signBuilder = new StringBuilder();

                    // Pairs are joined with no separator, in the same enumeration order used to
                    // add them as POST fields.
                    if(parameters != null && !parameters.isEmpty()) {
                        Enumeration<String> enumeration = parameters.keys();
                        while(enumeration.hasMoreElements()) {
                            String key = enumeration.nextElement();
                            String parameterValue = parameters.get(key);
                            signBuilder.append(key).append('=').append(parameterValue);
                            dataListener.addPostData(key, parameterValue);
                        }
                    } else {
                        // fall back to signing the URL with its query string
                        signBuilder = new StringBuilder(bodyBuilder.toString());
                    }
                    DebugLog.debug2(32, "TP", ": sign body: ", signBuilder.toString());

                    try {
                        processor.crypto.signListManagementTransaction(signBuilder.toString(), nonceBuffer, hmacBuffer);
                    } catch (CryptoException e) {
                        DebugLog.debug1(1, "TP", ": Could not sign transaction");
                        // processTransactions reports this to the listener as error 4 and never
                        // retries it.
                        return -4;
                    }

                    // These four fields follow the signed parameters. On the signed path the raw
                    // postData bytes are not sent.
                    dataListener.addPostData("AUTH", "VP");
                    dataListener.addPostData("Nonce", Helpers.toHexString(nonceBuffer));
                    dataListener.addPostData("HMAC", Helpers.toHexString(hmacBuffer));
                    dataListener.addPostData("DeviceToken", processor.deviceToken);

                } else {
                    // Raw bytes take precedence: when they are present, the parameter fields and
                    // DeviceToken are not added.
                    if (postData != null) {
                        DebugLog.debug2(32, "TP", ": Doing postData method: ", postData);
                        dataListener.setPostData(postData);
                    } else {
                        if(parameters != null && !parameters.isEmpty()) {
                            for(Enumeration<String> enumeration = parameters.keys(); enumeration.hasMoreElements();) {
                                String key = enumeration.nextElement();
                                dataListener.addPostData(key, parameters.get(key));
                            }
                        }

                        String actualDeviceToken = processor.deviceToken;
                        // The device token is sent only after setDeviceToken has supplied one.
                        if(actualDeviceToken != null) {
                            dataListener.addPostData("DeviceToken", actualDeviceToken);
                        }
                    }
                }
                // 0 means the request is prepared, and processTransactions starts the connection
                // afterwards.
                return 0;
            }

            return -1;
        }

        /**
         * @param mainUrl     target endpoint URL.
         * @param mainParams  values for <code>queryParameters</code>.
         * @param postData    POST body fields.
         * @param formHeaders HTTP request headers.
         * @param mainListener listener receiving the result or an error.
         */
        public FormTransaction(String mainUrl, Hashtable<String, String> mainParams, Hashtable<String, String> postData, Hashtable<String, String> formHeaders, TransactionListener mainListener) {
            // The postData table becomes the form fields, and the raw postData bytes stay null.
            super(mainUrl, postData, mainListener);
            this.headers = formHeaders;
            this.queryParameters = mainParams;
        }

        @Override
        public final void handleResponse(byte[] response) {
            listener.onResponse(this, response);
        }
    }

    public abstract static class Transaction {

        /**
         * Request URL.
         */
        public String url;

        /**
         * Optional HTTP request headers; null means no custom headers.
         */
        public Hashtable<String, String> headers;

        /**
         * Request type, -1 by default.
         * Used to decide which transactions are kept by {@link #keepOnlyTransactions}.
         */
        public int type;

        /**
         * Optional POST body fields.
         */
        public Hashtable<String, String> parameters;

        /**
         * True if this transaction is requeued and retried after a failure.
         */
        public boolean retryable;

        /**
         * When true, form transactions are sent unsigned.
         */
        public boolean flagged;

        /**
         * Processor that runs this transaction; set when it is queued.
         */
        public TransactionProcessor processor;

        /**
         * Read-timeout for the HTTP connection in milliseconds.
         * Defaults to 60 s.
         */
        public int timeoutMillis;

        /**
         * Listener that receives the response or failure notification.
         */
        public TransactionListener listener;

        /**
         * Creates a transaction. The processor calls {@link #execute(DataListener)}
         * to send the request and {@link #handleResponse(byte[])} with the response.
         *
         * @param url        target endpoint URL.
         * @param parameters values for <code>parameters</code>.
         * @param listener   listener receiving the result or an error.
         */
        public Transaction(String url, Hashtable<String, String> parameters, TransactionListener listener) {
            this.url = url;
            this.parameters = parameters;
            this.listener = listener;
            // The defaults are: type -1, requeued on failure, signed when the state listener
            // allows it, and a 60000 ms timeout that execute does not pass on.
            this.type = -1;
            retryable = true;
            flagged = false;
            timeoutMillis = 60000;
        }

        /**
         * Marshals and sends the request over the given connection.
         *
         * @param connection open connection to the server
         * @return 0 on success, or a negative error code on failure
         */
        public abstract int execute(DataListener connection);

        /**
         * Parses the raw response bytes and notifies the transaction listener.
         * Called from a queued data event.
         *
         * @param response response bytes received from the server
         */
        public abstract void handleResponse(byte[] response);
    }

    /**
     * Transaction whose body is HMAC-signed, padded and encrypted before sending.
     */
    public abstract static class SignedTransaction extends Transaction {

        /**
         * Sequence number returned by the encryption; -1 means not yet allocated.
         */
        public int sequence;

        /**
         * Raw JSON request body (plaintext; will be signed and encrypted at send time).
         */
        public String body;

        /**
         * @param url        target endpoint URL.
         * @param jsonBody   request body.
         * @param listener   listener receiving the result or an error.
         */
        public SignedTransaction(final String url, final String jsonBody, final TransactionListener listener) {
            // The parameter table is empty because the body is sent through body, not as form
            // fields.
            super(url, new Hashtable<>(), listener);
            // The sequence stays -1 until execute has encrypted the body.
            sequence = -1;
            body = jsonBody;
        }

        public abstract boolean useV3Protocol();

        /**
         * Sends the signed, encrypted request.
         *
         * Wire format:
         * <pre>
         *   [plain-text header: COUNT, DEVICETOKEN, TID, SEQUENCE, ENCODING]
         *   [encrypted payload bytes]
         * </pre>
         *
         * HTTP headers set: ACCEPT and Content-Type (eschat-client-webservice-v2,
         * or -v3 when {@link #useV3Protocol()} is true).
         */
        @Override
        public final int execute(final DataListener dataListener) {
            boolean isV3 = useV3Protocol();

            // 1. Set URL and Method
            DebugLog.debug2(32, "TP", ": doTransaction: url=", url);
            // This returns -1 before anything is set if there is no connection or if it rejects
            // the URL or method.
            if (dataListener == null || !dataListener.setUrl(url) || !dataListener.setMethod(1)) {
                return -1;
            }

            // 2. Set Headers
            headers = new Hashtable<>(2);
            headers.put("ACCEPT", isV3 ?
                    "application/eschat-client-webservice-v3" : "application/eschat-client-webservice-v2");
            headers.put("Content-Type", isV3 ?
                    "application/eschat-client-webservice-v3" : "application/eschat-client-webservice-v2");

            // Only a timeout other than the 60000 ms default is passed to the connection.
            if (timeoutMillis != 60000) {
                dataListener.setReadTimeout(timeoutMillis);
            }
            if (headers != null) {
                Enumeration<String> enumeration = headers.keys();
                while (enumeration.hasMoreElements()) {
                    String key = enumeration.nextElement();
                    dataListener.setRequestProperty(key, headers.get(key));
                }
            }

            // 3. Sign the Body
            DebugLog.debug2(32, "TP", ": body=", body);
            byte[] hmacBuffer = new byte[48];
            try {
                this.processor.crypto.signTransaction(body, hmacBuffer);
            } catch (CryptoException e) {
                DebugLog.debug1(1, "TP", ": Could not sign transaction");
                return -4;
            }

            // The HMAC covers only the plain body. It is then put in front as its own
            // CRLF-terminated line, before padding and encryption.
            String signedPayload = "HMAC=" + Helpers.toHexString(hmacBuffer) + "\r\n" + body;

            // 4. Padding
            int paddingNeeded = 16 - signedPayload.getBytes().length % 16;
            // A remainder of 0 gives 16, which means no padding is needed. For example, 100
            // bytes leave 4, so 12 zeros make 112, and 112 bytes get none.
            if (paddingNeeded == 16) paddingNeeded = 0;
            StringBuilder paddingBuilder = new StringBuilder();
            for (int i = 0; i < paddingNeeded; i++) paddingBuilder.append("0");

            byte[] bodyBytes = (signedPayload + paddingBuilder).getBytes();

            // 5. Encrypt the Body
            try {
                // The returned sequence is kept for handleResponse, which decrypts and verifies
                // the reply with it. A failure returns -3, which reaches the listener as error 3.
                this.sequence = this.processor.crypto.sendIdleMessage(bodyBytes);
            } catch (CryptoException e) {
                DebugLog.debug1(1, "TP", ": Could not encrypt transaction");
                return -3;
            }

            // 6. Calculate Lengths and Build Header
            int bodyLength = bodyBytes.length;

            // Every execute makes a new TID, so a requeued retry goes out with a different TID.
            String tid = UUID.randomUUID().toString();

            // Each header line ends in CRLF, and the header is sent as plain text ahead of the
            // body bytes.
            String header = "COUNT=4" + "\r\n" +
                    "DEVICETOKEN=" + this.processor.deviceToken + "\r\n" +
                    "TID=" + tid + "\r\n" +
                    "SEQUENCE=" + Helpers.toFixedHexString(this.sequence) + "\r\n" +
                    "ENCODING=" + Helpers.getSystemEncoding() + "\r\n";

            DebugLog.debug2(32, "TP", ": header: ", header);

            byte[] headerBytes = Helpers.stringToByteArray(header);
            int headerLength = headerBytes.length;
            byte[] finalPayload = new byte[headerLength + bodyLength];
            System.arraycopy(headerBytes, 0, finalPayload, 0, headerLength);
            System.arraycopy(bodyBytes, 0, finalPayload, headerLength, bodyLength);

            // 7. Send Data
            dataListener.setPostData(finalPayload);
            return 0;
        }

        /**
         * Decrypts the response, checks its HMAC and passes the JSON body to the
         * listener. Any failure is reported to the listener as error 3.
         */
        @Override
        public final void handleResponse(final byte[] rawBytes) {
            boolean verified = false;
            try {
                // This decrypts with the same sequence that execute got from encryption. The
                // decrypted text is read back from rawBytes after the call.
                if (this.processor.crypto.receiveIdleMessage(this.sequence, rawBytes)) {
                    String decryptedPayload = Helpers.byteArrayToString(rawBytes);

                    if (decryptedPayload.startsWith("HMAC=0x")) {
                        // 0x0D is the carriage return that ends the HMAC line.
                        int hmacEnd = decryptedPayload.indexOf(0x0D);

                        int hmacStart = 7;
                        // The HMAC line must end exactly at index 103: 7 characters of "HMAC=0x"
                        // plus 96 hex digits, which is 48 bytes, the same size execute signs with.
                        if (hmacEnd == 103) {

                            String hmacHex = decryptedPayload.substring(hmacStart, hmacEnd);
                            DebugLog.debug2(32, "TP", ": hmac        : ", hmacHex);
                            byte[] hmacBytes = Helpers.toBytes(hmacHex);

                            // 0x7D is '}', so the JSON body ends at the last closing brace and any
                            // zero padding after it is dropped. If there is no brace, or only one
                            // at index 0, the reply is rejected.
                            int bodyEnd = decryptedPayload.lastIndexOf(0x7D);

                            if (bodyEnd > 0) {
                                // hmacEnd + 2 skips the "\r\n" that ends the HMAC line.
                                String bodyPayload = decryptedPayload.substring(hmacEnd + 2, bodyEnd + 1);
                                DebugLog.debug2(32, "TP", ": response: ", bodyPayload);
                                // verified becomes true only here. Once it is true, no error is
                                // reported, even if onResponse throws and the exception is caught
                                // below.
                                verified = this.processor.crypto.verifyTransaction(this.sequence, bodyPayload, hmacBytes);
                                if (verified) {
                                    this.listener.onResponse(this, bodyPayload.getBytes());
                                } else {
                                    int MAX_DUMP = 256;
                                    DebugLog.debug4(1, "TP", ": failed to verify transaction: seq=", this.sequence, ", mesg=", decryptedPayload.substring(0, decryptedPayload.length() <= MAX_DUMP ? decryptedPayload.length() : MAX_DUMP));
                                }
                            } else {
                                String messageStart = decryptedPayload.substring(0, decryptedPayload.length() > 256 ? 256 : decryptedPayload.length());
                                DebugLog.debug4(1, "TP", ": could not find end of json data in message: seq=", this.sequence, ", mesg=", messageStart);
                            }
                        } else {
                            String messageStart = decryptedPayload.substring(0, decryptedPayload.length() > 256 ? 256 : decryptedPayload.length());
                            DebugLog.debug4(1, "TP", ": could not find end of HMAC in message: seq=", this.sequence, ", mesg=", messageStart);
                        }
                    } else {
                        String messageStart = decryptedPayload.substring(0, decryptedPayload.length() > 256 ? 256 : decryptedPayload.length());
                        DebugLog.debug4(1, "TP", ": could not find HMAC in message: seq=", this.sequence, ", mesg=", messageStart);
                    }
                } else {
                    int MAX_DUMP = 256;
                    DebugLog.debug4(1, "TP", ": failed to decrypt transaction: seq=", this.sequence, ", data=", DebugLog.hexDump(rawBytes, 0, rawBytes.length > MAX_DUMP ? MAX_DUMP : rawBytes.length));
                }
            } catch (Exception e) {
                DebugLog.exception(e);
                int MAX_DUMP = 256;
                DebugLog.debug4(1, "TP", ": failed to process transaction: seq=", this.sequence, ", data=", DebugLog.hexDump(rawBytes, 0, rawBytes.length <= MAX_DUMP ? rawBytes.length : MAX_DUMP));
            } finally {
                // Every path except a verified body, exceptions included, ends in exactly one
                // onError call with SECURITY_VIOLATION.
                if (!verified) {
                    this.listener.onError(this, TransactionProcessorError.SECURITY_VIOLATION, null);
                }
            }
        }
    }

    /**
     * Event posted to the event queue by {@link EventHandler} when response
     * data arrives.
     */
    public final class DataEvent extends EventQueue.QueuedEvent {

        public byte[] data;

        /**
         * @param data response bytes from the transaction.
         */
        public DataEvent(byte[] data) {
            this.data = data;
        }

        @Override
        public final void process() {
            // currentTransaction is not cleared here. processTransactions replaces it when it
            // starts the next transaction.
            if(currentTransaction != null) {
                currentTransaction.handleResponse(data);
            } else {
                DebugLog.debug0(2, "TP: current transaction null in DataEvent");
            }
            // Any response, even one that handleResponse reports as an error, resets the retry
            // count and the backoff interval.
            retryCount = 0;
            cancelBackoffTimer();
            processTransactions();
        }
    }

    public final class ErrorEvent extends EventQueue.QueuedEvent {
        public int code;
        public int error;
        public String extra;

        /**
         * Creates an error event from a connection callback.
         *
         * @param error connection error code
         * @param code  error detail code
         * @param extra optional detail string
         */
        public ErrorEvent(int error, int code, String extra) {
            this.error = error;
            this.code = code;
            this.extra = extra;
        }

        /**
         * Handles a connection error for the current transaction.
         *
         * Errors 2 to 5 are reported to the listener at once.
         * Otherwise a retryable transaction is requeued at the head and retried
         * after 2 s (the first two times) or via the backoff timer; a
         * transaction that is not retryable is reported to its listener.
         */
        @Override
        public final void process() {
            DebugLog.debug6(1, "TP", ": error=", error, ", code=", code, ", extra=", extra);
            final TransactionListener listener;
            
            // An error that arrives when no transaction is in flight is dropped.
            if(currentTransaction == null) {
                DebugLog.debug1(1, "TP", ": currentTransaction null. ignore error");
                return;
            }

            // Connection errors 2, 5, 4 and 3 map to their own listener codes. They are checked
            // before retryable, so they are never retried.
            if (error == 2) {
                listener = currentTransaction.listener;
                listener.onError(currentTransaction, TransactionProcessorError.NO_DATA, extra);
                currentTransaction = null;
                processTransactions();

            } else if (error == 5) {
                listener = currentTransaction.listener;
                listener.onError(currentTransaction, TransactionProcessorError.SSL_HANDSHAKE_FAILURE, extra);
                currentTransaction = null;
                processTransactions();

            } else if (error == 4) {
                listener = currentTransaction.listener;
                listener.onError(currentTransaction, TransactionProcessorError.SECURITY_VIOLATION, extra);
                currentTransaction = null;
                processTransactions();

            }  else if (error == 3) {
                listener = currentTransaction.listener;
                listener.onError(currentTransaction, TransactionProcessorError.TRANSACTION_CANCELED, extra);
                currentTransaction = null;
                processTransactions();

            } else if (currentTransaction.retryable) {
                // Error to retry
                pendingTransactions.add(0, currentTransaction);
                currentTransaction = null;
                
                // retryCount counts consecutive failures until a response arrives. The first two
                // retries wait a fixed 2 s; from the third on, the delay grows through
                // startBackoffTimer.
                if (++retryCount <= 2) {
                    // Quick retry
                    DebugLog.debug1(8, "TP", ": Start backoff timer (auto retry)");
                    // Neither branch here sets state 4, so addTransaction only queues until the
                    // timer fires.
                    timer.setTimer(backoffTimerTask, 2000L); // 2 sec
                } else {
                    // Exponential backoff
                    startBackoffTimer();
                }

            } else if (error == 0) {
                // For a transaction that is not retryable, errors 0 and 6 map to SOCKET_CLOSED and
                // TIMEOUT, and any other error maps to GENERAL.
                listener = currentTransaction.listener;
                listener.onError(currentTransaction, TransactionProcessorError.SOCKET_CLOSED, extra);
                currentTransaction = null;
                processTransactions();

            } else if (error == 6) {
                listener = currentTransaction.listener;
                listener.onError(currentTransaction, TransactionProcessorError.TIMEOUT, extra);
                currentTransaction = null;
                processTransactions();

            } else {
                // Other errors
                listener = currentTransaction.listener;
                listener.onError(currentTransaction, TransactionProcessorError.GENERAL, extra);
                currentTransaction = null;
                processTransactions();
            }
        }
    }

    /**
     * DataCallback implementation that posts all incoming connection events
     * to the event queue as {@link DataEvent} and {@link ErrorEvent}.
     */
    public final class EventHandler implements DataListener.DataCallback {

        @Override
        public final void onData(byte[] data) {
            // Callbacks only post events. All processor state changes happen when the event queue
            // runs them.
            eventQueue.post(TransactionProcessor.this.new DataEvent(data));
        }

        @Override
        public final void onEvent(int error, int code, String extra) {
            eventQueue.post(TransactionProcessor.this.new ErrorEvent(error, code, extra));
        }
    }

    /**
     * Enqueues a transaction and kicks the processor if it is idle (0) or
     * backing off (4). In any other state the transaction is picked up later.
     *
     * @param transaction the transaction to execute
     */
    public final void addTransaction(final Transaction transaction) {
        // This must be set before execute runs, because execute reads crypto, deviceToken and
        // stateListener through it.
        transaction.processor = this;
        pendingTransactions.addElement(transaction);
        
        // In states 1, 2 and 3 the transaction only waits in the queue.
        if (state == 0 || state == 4) {
            DebugLog.debug1(8, "TP", ": kick transaction processor");
            // Cancelling first also resets the backoff interval to 1 s before processing starts at
            // once.
            cancelBackoffTimer();
            processTransactions();
        } else {
            DebugLog.debug2(8, "TP", ": transaction processor is ", TransactionProcessorState.getName(state));
        }
    }

    /**
     * Cancels the pending backoff timer and resets the backoff interval to its
     * minimum (1 s).
     */
    /**
     * Drops the queued transactions of the given types; the one in flight goes on.
     */
    public final void removeTransactions(int[] types) {
        synchronized (pendingTransactions) {
            Iterator<Transaction> it = pendingTransactions.iterator();
            while (it.hasNext()) {
                Transaction t = it.next();
                for (int type : types) {
                    if (t.type == type) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    public final void cancelBackoffTimer() {
        DebugLog.debug1(8, "TP", ": cancelBackoffTimer");
        backoffMillis = 1000;
        timer.cancelTimer(backoffTimerTask);
    }

    /**
     * Stores the device token that is sent with outbound requests.
     *
     * @param deviceToken device token string
     */
    public final void setDeviceToken(String deviceToken) {
        DebugLog.debug2(32, "TP", ": setDeviceToken=", deviceToken);
        this.deviceToken = deviceToken;
    }

    /**
     * Removes pending transactions whose type is not in {@code types} and
     * cancels and drops the current connection, unless the current transaction
     * is of a kept type, which goes on. Otherwise the state is reset to idle.
     *
     * @param types array of Mesg Types regarding kept messages
     * @return true if there are kept messages in queue, false if not
     */
    public final boolean keepOnlyTransactions(int[] types) {
        boolean keepConnection = false;
        int currentType = -1;

        // Check whether the current transaction is of a kept type
        if (currentTransaction != null) {
            // With no current transaction nothing is kept, so an open connection is always
            // cancelled.
            for (int i = 0; i < types.length && !keepConnection; i++) {
                if (types[i] == currentTransaction.type) {
                    keepConnection = true;
                    currentType = currentTransaction.type;
                }
            }
        }

        // Go through all pending transactions
        boolean keepMesg = false;
        Iterator<Transaction> it = pendingTransactions.iterator();
        while (it.hasNext()) {
            // Go through all kept types
            Transaction t = it.next();
            boolean foundKept = false;
            for (int i = 0; i < types.length && !foundKept; i++) {
                // Check if transaction type is found from
                // kept types
                if (types[i] == t.type) {
                    // Kept message
                    keepMesg = true;
                    foundKept = true;
                }
            }
            
            if (!foundKept) {
                DebugLog.debug1(8, "TP: Remove non-kept message transaction: ", t.type);
                // Removal goes through the iterator, because removing from the Vector directly
                // during iteration would throw ConcurrentModificationException.
                it.remove();
            }
        }

        // Cancel and drop the connection unless the current transaction is kept
        if (connection != null) {
            // A kept connection stays in place with its state, so its reply still reaches the
            // current transaction before the next one starts.
            if (keepConnection) {
                DebugLog.debug1(2, "TP: Keep current transaction. Type=", currentType);
            } else {
                connection.cancel();
                connection = null;
            }
        }

        // Back to idle unless the current transaction is kept
        if (!keepConnection) {
            state = 0;
        }
        // The result counts surviving pending transactions only, not a kept current one. An empty
        // types array clears the queue and returns false. A reset state becomes 0 without a
        // stateListener call, and currentTransaction is left unchanged.
        return keepMesg;
    }

    /**
     * Pauses the processor: no new transactions are started. When idle (0) the
     * processor goes to paused (2); while processing (1) it goes to pausing (3)
     * and becomes paused once processing gets back to it. In backoff (4) the
     * backoff timer is cancelled and the state becomes paused (2).
     */
    public final void pauseProcessing() {
        DebugLog.debug2(8, "TP", ": pause processing in state ", TransactionProcessorState.getName(state));
        // If the processor is already paused (2) or pausing (3), nothing changes.
        if (state == 0) {
            // Idle
            state = 2;
            // stateListener must be set before the processor is paused or run, because it is null
            // after construction.
            stateListener.setState(2);
        } else if (state == 1) {
            // A transaction is in flight; pause when processing gets back here
            state = 3;
            stateListener.setState(3);
        } else if (state == 4) {
            cancelBackoffTimer();
            state = 2;
            stateListener.setState(2);
        }
    }

    /**
     * Main processing loop. Called after a transaction completes or fails,
     * after the backoff timer fires, or when the processor is kicked by
     * {@link #addTransaction}. When paused (2) it does nothing; when pausing (3)
     * it completes the pause. Otherwise it takes the next queued transaction
     * and starts it, or goes idle (0) when the queue is empty.
     *
     * <p>Behavior on failure to start a transaction:
     * <ul>
     *   <li>retryable + retryCount &le; 2 — requeues at head and retries after 2 s</li>
     *   <li>retryable + retryCount &gt; 2 — requeues at head, starts the backoff
     *       timer and enters backoff (4)</li>
     *   <li>not retryable — calls the listener with error 2 and
     *       moves on to the next transaction</li>
     * </ul>
     */
    public final void processTransactions() {
        final int result;
        DebugLog.debug2(2, "TP", ": ProcessTransactions: ", TransactionProcessorState.getName(state));
        // A pending pause completes here without starting anything, and queued transactions stay
        // queued.
        if(state == 3) {
            // Pause was requested while processing
            state = 2;
            stateListener.setState(2);
            return;
        } else if(state == 2) {
            return;
        }

        // The link is created once and reused, and it is reset before every transaction.
        if (connection == null) {
            connection = connectionFactory.newLink();
            connection.setListener(eventHandler);
        }
        connection.reset();

        Transaction previous = null;
        Transaction transaction = null;
        try {
            // firstElement throws NoSuchElementException on an empty Vector, which leaves
            // transaction null.
            transaction = pendingTransactions.firstElement();
            // removeElement removes the first equal element, which is the one just read from index
            // 0.
            pendingTransactions.removeElement(transaction);
        } catch (Exception ignored) {
        }

        // With an empty queue the processor goes idle, and stateListener is told only when the
        // state actually changes.
        if (transaction == null) {
            if (state != 0) {
                state = 0;
                stateListener.setState(0);
            }
            return;
        }

        if (state != 1) {
            state = 1;
            stateListener.setState(1);
        }

        currentTransaction = transaction;
        // A negative result is never retried. The listener gets its negation, so -1, -3 and -4
        // become errors 1, 3 and 4.
        result = transaction.execute(connection);
        if (result < 0) {
            DebugLog.debug2(1, "TP", ": Failed to setup transaction, ret=", result);
            // Could not setup transaction
            currentTransaction.listener.onError(currentTransaction, -result, null);
            currentTransaction = null;
            // The next transaction is handled by recursion, so each consecutive setup failure adds
            // one stack frame.
            processTransactions();

        } else if (!connection.start()) {
            DebugLog.debug1(1, "TP", ": Failed to start transaction");
            // Could not start the connection
            if (transaction.retryable) {
                previous = currentTransaction;
                pendingTransactions.add(0, previous);

                // Check if we should retry
                if (++retryCount <= 2) {
                    // Quick retry
                    DebugLog.debug1(8, "TP", ": Start backoff timer (auto retry)");
                    // A quick retry keeps state 1, so addTransaction does not start the processor
                    // before the timer fires.
                    timer.setTimer(backoffTimerTask, 2000L);

                } else {
                    // Exponential backoff
                    startBackoffTimer();
                    // Only here does state become 4, which lets addTransaction cancel the wait and
                    // start at once.
                    state = 4;
                    stateListener.setState(4);
                }
            } else {
                previous = currentTransaction;
                // A transaction that is not retryable and whose connection cannot start gets
                // SOCKET_CLOSED.
                previous.listener.onError(previous, TransactionProcessorError.SOCKET_CLOSED, null);
                currentTransaction = null;
                // Go to next transaction
                processTransactions();
            }
        } else if (state != 1) {
            state = 1;
            // Transaction processing started
            stateListener.setState(1);
        }
    }

    /**
     * Resumes a processor that was paused via {@link #pauseProcessing}.
     * Behavior by state:
     * <ul>
     *   <li>pausing (3) → processing (1)</li>
     *   <li>processing (1) with a current transaction → no-op</li>
     *   <li>Anything else → logs a warning unless paused (2) or in backoff (4),
     *       then calls {@link #processTransactions} if the queue is not empty,
     *       or goes idle (0)</li>
     * </ul>
     */
    public final void resumeProcessing() {
        DebugLog.debug2(8, "TP", ": resume processing in state ", TransactionProcessorState.getName(state));
        // Resuming while pausing drops the pause, and the in-flight transaction carries on.
        if (state == 3) {
            state = 1;
            stateListener.setState(1);
        } else if (currentTransaction != null && state == 1) {
            // processor is currently working on a transaction. OK
        } else {
            // State 0, or state 1 with no current transaction, is unexpected here but is still
            // handled below.
            if (state != 2 && state != 4) {
                DebugLog.debug2(1, "TP", ": Invalid state in resuming processing: ", TransactionProcessorState.getName(state));
            }

            // Try to process transactions here if transactions exist in the queue
            if (pendingTransactions.size() > 0) {
                // State must leave 2 before processTransactions is called, because it does nothing
                // while paused. From state 4 this starts at once instead of waiting for the timer.
                if (state != 1) {
                    state = 1;
                    stateListener.setState(1);
                }
                processTransactions();
            } else {
                if (state != 0) {
                    state = 0;
                    stateListener.setState(0);
                }
            }
        }
    }

    /**
     * Schedules a one-shot backoff timer and advances the backoff interval.
     * Starts at 1 s, doubles on each call and is capped at 60 s.
     */
    public final void startBackoffTimer() {
        DebugLog.debug2(8, "TP", ": startBackoffTimer=", backoffMillis);
        timer.setTimer(backoffTimerTask, backoffMillis);

        // The delay used is the value before doubling. Successive calls wait 1, 2, 4, 8, 16 and 32
        // s, then 60 s each time, since 32 s doubles to 64 s and is capped.
        backoffMillis *= 2;
        if (backoffMillis == 240000) {
            backoffMillis *= 2;
        }
        if (backoffMillis > 60000) {
            backoffMillis = 60000;
        }
    }
}
