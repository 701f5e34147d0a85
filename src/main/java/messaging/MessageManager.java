/*
 * Turns app messaging calls into signed webservice transactions and turns their outcomes into
 * listener callbacks. Request methods and task classes post events to the executor. Each event
 * checks connected and ready, packs a request with the session's transaction nonce, wraps it in a
 * PendingRequest tagged with a MessagingTransactionType and adds it to the transaction queue. The
 * queue hands replies to ResponseHandler, which dispatches on that type, converts server data into
 * client objects and calls the listener; transport failures arrive through its onError.
 * firstSyncPending and syncRequested tie the first message list fetch to a one-time retry and to a
 * FirstSyncTask.
 */
package messaging;

import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.Message;
import com.milalia.eptt.core.common.MessageContent;
import com.milalia.eptt.core.common.MessageDeliveryStatus;
import com.milalia.eptt.core.common.MessageManagerResponse;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.MessageParticipant;
import com.milalia.eptt.core.common.MessageStatusMetaData;
import com.milalia.eptt.core.common.MessagingResult;
import com.milalia.eptt.core.common.MessagingTransactionType;
import com.milalia.eptt.core.common.TransactionProcessorError;
import com.milalia.eptt.core.webservice.MessageRequest;
import com.milalia.eptt.core.webservice.StatusMessageRequest;
import com.milalia.eptt.core.webservice.WebserviceFailureResponse;
import com.milalia.eptt.core.webservice.WebserviceRequest;
import com.milalia.eptt.jcommon.TcpTransport;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;
import app.core.Chunks;
import app.core.CryptoProvider;
import app.core.DebugLog;
import app.core.ResponseParser;
import app.eventqueue.EventQueue;
import app.listener.MessageEvents;
import app.transaction.TransactionProcessor;

import java.util.Date;
import java.util.Iterator;

public final class MessageManager implements MessageEvents
{
  /**
   * Every request method posts its work here rather than running it on the caller's thread.
   */
  public final EventQueue executor;
  public final Chunks networkInfo;
  public final TransactionProcessor transactionQueue;
  public final ResponseParser packer;
  /**
   * Each request builder casts this to VoicePrivacyBridge to get the transaction nonce.
   */
  public final CryptoProvider session;
  public final NoopListener noopListener = new NoopListener();
  /**
   * Starts as the no-op listener, which startFirstSync treats as no observer being set.
   */
  public Listener listener = noopListener;
  /**
   * Starts false, so every request reports FEATURE_NOT_SUPPORTED until something sets it.
   */
  public boolean connected = false;
  public boolean ready = true;
  /**
   * Set by startFirstSync and cleared by the next list response, whether it succeeds or fails to
   * parse; while it is set, a failed list fetch is retried once.
   */
  public boolean firstSyncPending = false;
  /**
   * In this class it is only read: a successful list response posts a FirstSyncTask when this and
   * firstSyncPending are both set.
   */
  public boolean syncRequested = false;
  /**
   * Passed to every PendingRequest constructor, so a change affects only requests built
   * afterwards.
   */
  public String errorText = null;
  public final ResponseHandler responseHandler = new ResponseHandler();

  public MessageManager(EventQueue executor, Chunks networkInfo, ResponseParser packer, CryptoProvider session, TransactionProcessor transactionQueue)
  {
    this.executor = executor;
    this.networkInfo = networkInfo;
    this.transactionQueue = transactionQueue;
    this.packer = packer;
    this.session = session;
  }

  /**
   * Marks the first message list sync as pending and requests the message list if an observer
   * is already set.
   */
  public void startFirstSync()
  {
    firstSyncPending = true;

    // If no observer is set yet, the observer does the first fetch.
    if (listener != null && listener != noopListener) {
      // listener is public, so it is checked for null here; the fetch starts from the observer's
      // latest mid.
      requestMessageList(listener.getLatestMid());
    } else {
      DebugLog.debug0(2, "MM: wait for app observer to do first message list fetch");
    }
  }

  public void requestMessageList(long mid)
  {
    // The checks run when the executor processes the task, not at this call, so state changes
    // between post and run count.
    executor.post(new GetMessageListTask(this, mid));
  }

  public void requestStatusMessage(final long mid, final int status)
  {
    executor.post(new EventQueue.QueuedEvent()
    {
      @Override
      public final void process()
      {
        if (!connected) {
          listener.onError(ErrorCode.FEATURE_NOT_SUPPORTED, "Messaging");
          return;
        }
        if (!ready) {
          listener.onError(ErrorCode.OPERATION_NOT_ALLOWED, "statusMessage");
          return;
        }
        // The mid must fit in an int for the request; for example 3000000000 is rejected with
        // INVALID_PARAMETER and nothing is queued.
        if (mid >= 0 && mid <= Integer.MAX_VALUE) {
          DebugLog.debug3(8, "MMv2: statusMessage: mid=", mid, ", status=", status);
          StatusMessageRequest request = new StatusMessageRequest((int) mid, status);
          WebserviceRequest webserviceRequest = new WebserviceRequest(request, Helpers.toHexString(((VoicePrivacyBridge) session).getTransactionNonce()));
          String request1 = packer.packWebserviceRequest(webserviceRequest);
          // The mid is kept on the transaction so that a failure callback can report it.
          TransactionProcessor.Transaction transaction = new PendingRequest(request1, (int) mid);
          // A successful response is reported as onMessagingResult with code 0 and the
          // response mid.
          transaction.type = MessagingTransactionType.STATUS_MESSAGE;
          transactionQueue.addTransaction(transaction);
        } else {
          listener.onError(ErrorCode.INVALID_PARAMETER, "Invalid mid");
        }
      }
    });
  }

  /**
   * Receives replies and transport failures for PendingRequests. The reply carries no type, so the
   * transaction's type, set by the sending task, chooses the branch.
   */
  public final class ResponseHandler implements TransactionProcessor.TransactionListener
  {
    @Override
    public void onResponse(TransactionProcessor.Transaction transaction, byte[] messageBytes)
    {
      // Decodes with the platform default charset.
      String result = new String(messageBytes);
      DebugLog.debug1(32, "MMv2: parseResults: ", result);
      MessageManagerResponse response;
      String errorString;

      try {
        // A parse exception and a null parse result both lead to the failure path; only the
        // exception supplies errorString for the log.
        response = packer.parseMessageManagerResponse(result);
        errorString = null;
      } catch (Exception e) {
        DebugLog.exception(e);
        errorString = e.toString();
        response = null;
      }

      if (response == null) {
        WebserviceFailureResponse.Failure errorObject = packer.getLastError();
        int errorCode;
        if (errorObject != null) {
          errorCode = errorObject.code;
        } else {
          // Without a server error object the code defaults to 4, which the mapping below turns
          // into UNKNOWN_FAILURE.
          errorCode = 4;
        }
        // The cast relies on the transaction being a PendingRequest, which supplies the mid
        // reported below.
        PendingRequest request = (PendingRequest) transaction;
        DebugLog.debug3(1, "MMv2: code: ", errorCode, ": ", errorString);
        // Maps server codes 0 to 3 to listener results; anything else is UNKNOWN_FAILURE.
        errorCode = (errorCode == 0)? MessagingResult.BAD_RESPONSE
            : ((errorCode == 1)? MessagingResult.INVALID_PARAMS
            : ((errorCode == 2)? MessagingResult.NOT_ALLOWED
            : ((errorCode == 3)? MessagingResult.INVALID_MID : MessagingResult.UNKNOWN_FAILURE)));
        int transactionType = request.type;
        // A failed first list fetch is retried once, unless the result is NOT_ALLOWED. The flag is
        // cleared first, so a second failure reaches the listener.
        if (transactionType == MessagingTransactionType.GET_MESSAGE_LIST && MessageManager.this.firstSyncPending) {
          MessageManager.this.firstSyncPending = false;
          if (errorCode != MessagingResult.NOT_ALLOWED) {
            DebugLog.debug0(2, "MM: Failure during first time mesg sync. Try it once more.");
            // The retry posts a new GetMessageListTask, which rechecks connected and ready, using
            // the listener's latest mid.
            MessageManager.this.requestMessageList(MessageManager.this.listener.getLatestMid());
            return;
          }
        }
        // For example, server code 2 on a first-sync list fetch clears the flag without a retry
        // and reports GET_MESSAGE_LIST, mid -1, NOT_ALLOWED.
        MessageManager.this.listener.onMessagingResult(transactionType, request.mid, errorCode);
      } else {
        int transactionType = transaction.type;
        if (transactionType == MessagingTransactionType.GET_MESSAGE_LIST) {
          int total;
          int unopened;
          MessageManagerResponse.MetaData[] list;
          boolean hasMore;
          MessageMetaData clientMessages[] = null;

          total = response.total;
          unopened = response.unopened;
          list = response.messages;
          hasMore = response.hasMore;

          // A null or empty list leaves clientMessages null, so the listener gets null rather than
          // an empty array.
          if (list != null && list.length > 0) {
            clientMessages = new MessageMetaData[list.length];
            for (int i = 0; i < list.length; i++) {
              clientMessages[i] = new MessageMetaData();
              clientMessages[i].mid = list[i].mid;
              clientMessages[i].sender = new MessageParticipant();
              clientMessages[i].sender.uid = list[i].fromUid;
              clientMessages[i].sender.username = list[i].from;
              clientMessages[i].sender.first = list[i].fromFirst;
              clientMessages[i].sender.last = list[i].fromLast;
              clientMessages[i].sender.customer = list[i].fromCustomer;
              clientMessages[i].senderNotReceiver = list[i].senderNotReceiver;
              clientMessages[i].gid = list[i].toGid;
              clientMessages[i].group = list[i].toGroup;
              // Server timestamps are in seconds; multiplying by 1000L in long arithmetic gives
              // milliseconds, for example 90 becomes 90000.
              clientMessages[i].timestamp = new Date(list[i].timestamp * 1000L);
              clientMessages[i].status = list[i].status;
              clientMessages[i].summary = list[i].summary;
              clientMessages[i].total = list[i].total;
              clientMessages[i].received = list[i].received;
              clientMessages[i].opened = list[i].opened;
              // At most 128 receivers are kept, so a message with 200 keeps its first 128. Shorter
              // arrays are shared, not copied.
              if (list[i].receivers.length > 128) {
                DebugLog.debug2(2, "MMv2: message has too many receivers=", list[i].receivers.length, ". Cutting to max allowed.");
                clientMessages[i].receivers = new MessageParticipant[128];
                System.arraycopy(list[i].receivers, 0, clientMessages[i].receivers, 0, 128);
              } else {
                clientMessages[i].receivers = list[i].receivers;
              }
              // Type is a bit set: text/plain sets 1, image/jpeg sets 2 and other types set
              // nothing, so text plus image gives 3.
              if (list[i].content != null) {
                for (int j = 0; j < list[i].content.length; j++) {
                  if ("text/plain".equals(list[i].content[j].type)) {
                    clientMessages[i].type |= 0x0001;
                  } else if ("image/jpeg".equals(list[i].content[j].type)) {
                    clientMessages[i].type |= 0x0002;
                  }
                }
              }
            }
          }
          // The FirstSyncTask is posted before the flag is cleared and before the listener sees
          // the list.
          if (firstSyncPending && syncRequested) {
            executor.post(new FirstSyncTask(MessageManager.this));
          }
          // Cleared on every successful list response, so fetches after this one post no
          // FirstSyncTask and get no retry until startFirstSync runs again.
          firstSyncPending = false;
          listener.onMessageList(total, unopened, hasMore, clientMessages);
        } else if (transactionType == MessagingTransactionType.GET_MESSAGE) {
          int mid;
          MessageContent content[];

          mid = response.mid;
          content = response.content;

          Message message = new Message();
          message.mid = mid;
          int typeFlags = 0;
          if (content != null) {
            // When several parts share a type, the last part's data is kept.
            for (MessageContent singleContent: content) {
              if ("text/plain".equals(singleContent.type)) {
                typeFlags |= 1;
                message.text = singleContent.data;
              } else if ("image/jpeg".equals(singleContent.type)) {
                typeFlags |= 2;
                message.image = singleContent.data;
              }
            }
          }
          // An empty text or image part is only logged, and the message still goes to the
          // listener. If both are empty, only the text case is logged.
          if (((typeFlags & 1) == 1)
              && ((message.text == null) || (message.text.length() == 0))) {
            DebugLog.event("EMPTY_MESSAGE MID=%d", mid);
          } else if (((typeFlags & 2) == 2)
              && ((message.image == null) || (message.image.length() == 0))) {
            DebugLog.event("EMPTY_MESSAGE MID=%d", mid);
          }
          listener.onMessage(message);
        } else if (transactionType == MessagingTransactionType.GET_STATUS_LIST) {
          MessageStatusMetaData[] statuses = response.statuses;
          // The parsed statuses are passed on unchanged.
          listener.onMessageStatusList(statuses);
        } else if (transactionType == MessagingTransactionType.GET_MESSAGE_STATE) {
          int mid;
          MessageManagerResponse.RecipientInfo receivers[];

          mid = response.mid;
          receivers = response.receivers;

          MessageDeliveryStatus deliveryStatus = new MessageDeliveryStatus();
          deliveryStatus.mid = mid;
          if (receivers != null) {
            // At most 128 receivers are copied; if the server sent none, receivers is not assigned
            // here.
            if (receivers.length > 128) {
              deliveryStatus.receivers = new MessageDeliveryStatus.RecipientInfo[128];
            } else {
              deliveryStatus.receivers = new MessageDeliveryStatus.RecipientInfo[receivers.length];
            }
            for (int i = 0; i < deliveryStatus.receivers.length; i++) {
              deliveryStatus.receivers[i] = new MessageDeliveryStatus.RecipientInfo();
              deliveryStatus.receivers[i].uid = receivers[i].uid;
              deliveryStatus.receivers[i].received = receivers[i].received;
              // Both timestamps go from seconds to milliseconds, as in the list conversion.
              deliveryStatus.receivers[i].receivedTimestamp = new Date(receivers[i].receivedTimestamp * 1000L);
              deliveryStatus.receivers[i].opened = receivers[i].opened;
              deliveryStatus.receivers[i].openedTimestamp = new Date(receivers[i].openedTimestamp * 1000L);
            }
          }
          listener.onDeliveryStatus(deliveryStatus);
        } else if (transactionType == MessagingTransactionType.DELETE_ALL) {
          // Delete all reports an empty list on success.
          listener.onMessageList(0, 0, false, null);
        } else if (transactionType != MessagingTransactionType.MARK_ALL_AS_READ) {
          // Only sent and status messages report here; other unknown types get no callback.
          if ((transactionType == MessagingTransactionType.SEND_MESSAGE)
              || (transactionType == MessagingTransactionType.STATUS_MESSAGE)) {
            int mid = response.mid;
            listener.onMessagingResult(transactionType, mid, MessagingResult.SUCCESS);
          }
        } else {
          // Mark all as read reports success with mid -1 and code 0.
          listener.onMessagingResult(transactionType, -1, MessagingResult.SUCCESS);
        }
      }
    }

    @Override
    public void onError(TransactionProcessor.Transaction transaction, int error, String message)
    {
      // Unlike a parse failure, a transport error leaves firstSyncPending set and does not retry a
      // list fetch, so the next successful list response still clears it and may post
      // FirstSyncTask.
      int transactionType = transaction.type;
      // A transaction that is not a PendingRequest reports mid -1.
      int mid = transaction instanceof PendingRequest? ((PendingRequest) transaction).mid : -1;
      int errorCode = error;
      DebugLog.debug3(8, "MMv2: error: ", errorCode, ":", message);
      // The event log line casts networkInfo to TcpTransport to read its IP version.
      DebugLog.event("MESSAGE_MANAGER ERROR=%s TYPE=%s MID=%d NETWORK=%s", TransactionProcessorError.getName(error), MessagingTransactionType.getName(transactionType), mid, "IPv" + ((TcpTransport) networkInfo).getIpVersion());
      // Maps transport errors to results; a canceled transaction gives no callback.
      if (error == TransactionProcessorError.NO_DATA) {
        listener.onMessagingResult(transactionType, mid, MessagingResult.BAD_RESPONSE);
      } else if ((error == TransactionProcessorError.SIGNATURE_FAILURE) || (error == TransactionProcessorError.SECURITY_VIOLATION)
          || (error == TransactionProcessorError.SSL_HANDSHAKE_FAILURE)) {
        listener.onMessagingResult(transactionType, mid, MessagingResult.AUTHENTICATION_FAILURE);
      } else if (errorCode != TransactionProcessorError.TRANSACTION_CANCELED) {
        listener.onMessagingResult(transactionType, mid, MessagingResult.UNKNOWN_FAILURE);
      }
    }
  }

  /**
   * Default listener that ignores every callback. getLatestMid returns 0, so a list fetch starts
   * from mid 0.
   */
  public static final class NoopListener implements Listener
  {
    @Override
    public void onMessage(Message message) {}

    @Override
    public void onMessageList(int total, int unreadCount, boolean hasMore, MessageMetaData[] listing) {}

    @Override
    public void onDeliveryStatus(MessageDeliveryStatus deliveryStatus) {}

    @Override
    public void onMessageStatusList(MessageStatusMetaData[] statuses) {}

    @Override
    public void onMessageNotify(int total, int unreadCount) {}

    @Override
    public void onMessagingResult(int transactionType, long mid, int error) {}

    @Override
    public void onError(int errorCode, String message) {}

    @Override
    public long getLatestMid()
    {
      return 0;
    }
  }

  /**
   * Signed transaction whose result goes to responseHandler from either constructor. mid is -1
   * unless a single-message request sets it, and failure callbacks report that value.
   */
  public final class PendingRequest extends TransactionProcessor.SignedTransaction
  {
    public int mid;

    public PendingRequest(String request)
    {
      super(MessageManager.this.errorText, request, MessageManager.this.responseHandler);
      mid = -1;
    }

    public PendingRequest(String request, int mid)
    {
      super(MessageManager.this.errorText, request, MessageManager.this.responseHandler);
      this.mid = mid;
    }

    @Override
    public final boolean useV3Protocol()
    {
      return true;
    }
  }

  /**
   * Fetches one message by mid, skipping the request when a transaction for the same mid is
   * already running or queued.
   */
  public static final class GetMessageTask extends EventQueue.QueuedEvent {
    public final MessageManager manager;
    public final long mid;

    public GetMessageTask(MessageManager manager, long mid) {
      this.manager = manager;
      this.mid = mid;
    }

    @Override
    public final void process() {
      if (!manager.connected) {
        manager.listener.onError(ErrorCode.FEATURE_NOT_SUPPORTED, "Messaging");
        return;
      }
      if (!manager.ready) {
        manager.listener.onError(ErrorCode.OPERATION_NOT_ALLOWED, "getMessage");
        return;
      }
      if (mid >= 0 && mid <= Integer.MAX_VALUE) {
        MessageRequest request = new MessageRequest("getMessage", (int) mid);
        WebserviceRequest webserviceRequest = new WebserviceRequest(request, Helpers.toHexString(((VoicePrivacyBridge) manager.session).getTransactionNonce()));
        String getMessageRequest = manager.packer.packWebserviceRequest(webserviceRequest);
        PendingRequest transaction = manager.new PendingRequest(getMessageRequest, (int) mid);
        // The type routes the response to onMessage.
        transaction.type = MessagingTransactionType.GET_MESSAGE;
        // Do not send duplicate request: check the current and the queued transactions for the same mid
        TransactionProcessor processor = manager.transactionQueue;
        TransactionProcessor.Transaction current = processor.currentTransaction;
        boolean duplicate = true;
        // duplicate stays true only when the running transaction has this mid; otherwise the
        // queued transactions are scanned. For example, with mid 7 running and mid 42 queued, a
        // request for 42 is dropped.
        if (!(current instanceof PendingRequest) || ((PendingRequest) current).mid != transaction.mid) {
          duplicate = false;
          Iterator<TransactionProcessor.Transaction> iterator = processor.pendingTransactions.iterator();
          while (iterator.hasNext()) {
            TransactionProcessor.Transaction pending = iterator.next();
            // The match is on mid alone, so any queued PendingRequest for this mid counts,
            // whatever its type.
            if (pending instanceof PendingRequest && ((PendingRequest) pending).mid == transaction.mid) {
              duplicate = true;
              break;
            }
          }
        }
        if (duplicate) {
          // A dropped duplicate gets no listener callback.
          DebugLog.debug1(2, "MM: duplicate getMessage mid=", mid);
        } else {
          manager.transactionQueue.addTransaction(transaction);
        }
      } else {
        manager.listener.onError(ErrorCode.INVALID_PARAMETER, "Invalid mid");
      }
    }
  }
}
