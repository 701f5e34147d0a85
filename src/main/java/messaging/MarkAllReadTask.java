/*
 * Runs on the manager's event queue to send one all-messages status request typed
 * MARK_ALL_AS_READ. While the manager is not connected, or not ready, it reports an error to the
 * listener and queues nothing. Otherwise it packs the request with the session's hex-encoded
 * transaction nonce into a PendingRequest, which routes the reply to the manager's
 * ResponseHandler.
 */
package messaging;

import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.MessagingTransactionType;
import com.milalia.eptt.core.webservice.StatusAllMessageRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;
import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;

public final class MarkAllReadTask extends EventQueue.QueuedEvent {
  public final MessageManager manager;

  public MarkAllReadTask(MessageManager manager) {
    this.manager = manager;
  }

  @Override
  public final void process() {
    // The connected check comes first, so a disconnected manager reports FEATURE_NOT_SUPPORTED
    // even when it is also not ready.
    if (!manager.connected) {
      manager.listener.onError(ErrorCode.FEATURE_NOT_SUPPORTED, "Messaging");
      return;
    }
    if (!manager.ready) {
      manager.listener.onError(ErrorCode.OPERATION_NOT_ALLOWED, "markAllMessagesAsRead");
      return;
    }
    DebugLog.debug0(8, "MMv2: markAllAsRead");
    StatusAllMessageRequest request = new StatusAllMessageRequest(1);
    WebserviceRequest webserviceRequest = new WebserviceRequest(request, Helpers.toHexString(((VoicePrivacyBridge) manager.session).getTransactionNonce()));
    String markAllRequest = manager.packer.packWebserviceRequest(webserviceRequest);
    // The one-argument constructor leaves mid at -1, which is the mid a failure callback reports
    // for this request.
    TransactionProcessor.Transaction transaction = manager.new PendingRequest(markAllRequest);
    // Success is reported as onMessagingResult with mid -1 and code 0.
    transaction.type = MessagingTransactionType.MARK_ALL_AS_READ;
    manager.transactionQueue.addTransaction(transaction);
  }
}
