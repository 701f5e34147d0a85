/*
 * Validates an outgoing message on the manager's event queue and, if it passes, queues it as a
 * SEND_MESSAGE request. The checks run in order: manager state, then recipients, then whether
 * content is present, then combined size. The first failure reports an error to the listener, and
 * nothing is sent.
 */
package messaging;

import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.MessagingTransactionType;
import com.milalia.eptt.core.common.OutgoingMessage;
import com.milalia.eptt.core.webservice.SendMessageRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;
import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;

public final class SendMessageTask extends EventQueue.QueuedEvent {
  public final MessageManager manager;
  public final OutgoingMessage message;

  public SendMessageTask(MessageManager manager, OutgoingMessage message) {
    this.manager = manager;
    this.message = message;
  }

  @Override
  public final void process() {
    if (!manager.connected) {
      manager.listener.onError(ErrorCode.FEATURE_NOT_SUPPORTED, "Messaging");
      return;
    }
    if (!manager.ready) {
      manager.listener.onError(ErrorCode.OPERATION_NOT_ALLOWED, "sendMessage");
      return;
    }
    boolean sendOK = false;

    // A positive group id alone is enough. The uid list is checked only when there is no group,
    // and then it needs fewer than 128 entries, each positive; for example, uids {5, 0} fail on
    // the second entry.
    if (message.toGid > 0) {
      sendOK = true;
    } else if (message.toUids != null) {
      sendOK = message.toUids.length < 128;
      for (int i = 0; ((i < message.toUids.length) && sendOK); ++i) {
        sendOK = message.toUids[i] > 0;
      }
    }
    if (sendOK) {
      sendOK = (message.text != null) || (message.image != null);
    }
    if (sendOK) {
      // Size is the sum of the text and image lengths in bytes under the platform default charset.
      // For example, 4000 text bytes plus 10220000 image bytes gives 10224000, which is over the
      // 10223616 limit and is rejected.
      int length = 0;
      if (message.text != null) {
        byte[] textBytes = message.text.getBytes();
        length = textBytes.length;
      }
      if (message.image != null) {
        byte[] decodedBytes = message.image.getBytes();
        length = length + decodedBytes.length;
      }
      if (length > 10223616) {
        manager.listener.onError(ErrorCode.INVALID_PARAMETER, "sendMessage: message length exceeds maximum: " + length);
        return;
      } else {
        DebugLog.debug0(8, "MMv2: sendMessage");
        SendMessageRequest request = new SendMessageRequest(manager.session, message);
        WebserviceRequest webserviceRequest = new WebserviceRequest(request, Helpers.toHexString(((VoicePrivacyBridge) manager.session).getTransactionNonce()));
        String sendMessageRequest = manager.packer.packWebserviceRequest(webserviceRequest);
        // No mid is given, so a failure reports mid -1.
        TransactionProcessor.Transaction transaction = manager.new PendingRequest(sendMessageRequest);
        // ResponseHandler reports success as onDeliveryFailure with code 0 and the
        // response mid.
        transaction.type = MessagingTransactionType.SEND_MESSAGE;
        manager.transactionQueue.addTransaction(transaction);
      }
    } else {
      manager.listener.onError(ErrorCode.INVALID_PARAMETER, "sendMessage: no valid group or contacts to send to, or no content included");
      return;
    }
  }
}
