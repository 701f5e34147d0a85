package messaging;

import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.MessagingTransactionType;
import com.milalia.eptt.core.webservice.MessageListRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;
import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;

public final class GetMessageListTask extends EventQueue.QueuedEvent {
  public final MessageManager manager;
  public final long mid;

  public GetMessageListTask(MessageManager manager, long mid) {
    this.manager = manager;
    this.mid = mid;
  }

  @Override
  public final void process() {
    // Connection is checked before readiness, so a disconnected manager always reports 49.
    if (!manager.connected) {
      manager.listener.onError(ErrorCode.FEATURE_NOT_SUPPORTED, "Messaging");
      return;
    }
    if (!manager.ready) {
      manager.listener.onError(ErrorCode.OPERATION_NOT_ALLOWED, "getMessageList");
      return;
    }
    // The request carries an int mid, so only values 0..Integer.MAX_VALUE are sent. Any other
    // value reports INVALID_PARAMETER and queues nothing.
    if (mid >= 0 && mid <= Integer.MAX_VALUE) {
      DebugLog.debug1(64, "MM: getMessageList sinceMid=", mid);
      MessageListRequest request = new MessageListRequest((int) mid, null);
      WebserviceRequest webserviceRequest = new WebserviceRequest(request, Helpers.toHexString(((VoicePrivacyBridge) manager.session).getTransactionNonce()));
      String getMessageListRequest = manager.packer.packWebserviceRequest(webserviceRequest);
      TransactionProcessor.Transaction transaction = manager.new PendingRequest(getMessageListRequest);
      // The type tells ResponseHandler this is a list fetch, including the one-time retry of a
      // failed first sync.
      transaction.type = MessagingTransactionType.GET_MESSAGE_LIST;
      manager.transactionQueue.addTransaction(transaction);
    } else {
      manager.listener.onError(ErrorCode.INVALID_PARAMETER, "Invalid mid");
    }
  }
}
