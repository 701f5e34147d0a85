/*
 * Queued work that asks the messaging server for the status list when the event queue processes
 * it. It reads the manager's connected and ready flags, session, packer and transaction queue.
 * When either flag is false it reports an error to the manager's listener. Otherwise it packs a
 * status list request under a hex nonce and adds it to the transaction queue.
 */
package messaging;

import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.MessagingTransactionType;
import com.milalia.eptt.core.webservice.StatusListRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;
import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;

public final class GetStatusListTask extends EventQueue.QueuedEvent {
  public final MessageManager manager;

  public GetStatusListTask(MessageManager manager) {
    this.manager = manager;
  }

  @Override
  public final void process() {
    // Connection is checked before readiness, as in the other tasks.
    if (!manager.connected) {
      // Each failure path returns right after reporting, so nothing is packed or queued.
      manager.listener.onError(ErrorCode.FEATURE_NOT_SUPPORTED, "Messaging");
      return;
    }
    if (!manager.ready) {
      manager.listener.onError(ErrorCode.OPERATION_NOT_ALLOWED, "getStatusList");
      return;
    }
    DebugLog.debug0(8, "MMv2: getStatusList");
    StatusListRequest request = new StatusListRequest();
    // manager.session must be a VoicePrivacyBridge here or the cast throws ClassCastException. Its
    // transaction nonce is sent as a hex string.
    WebserviceRequest webserviceRequest = new WebserviceRequest(request, Helpers.toHexString(((VoicePrivacyBridge) manager.session).getTransactionNonce()));
    String statusListRequest = manager.packer.packWebserviceRequest(webserviceRequest);
    TransactionProcessor.Transaction transaction = manager.new PendingRequest(statusListRequest);
    // The response's statuses are reported as onMessageStatusList.
    transaction.type = MessagingTransactionType.GET_STATUS_LIST;
    manager.transactionQueue.addTransaction(transaction);
  }
}
