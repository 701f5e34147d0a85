/*
 * Callbacks for four message events: arrival, delivery tally, content change and send completion.
 */
package app.messaging;

public interface MessageListener {

    void onNewMessage(NewMessage messages);

    void onMessageDelivery(MessageDelivery delivery);

    void onMessageUpdate(MessageChanged change);

    void onMessageSent(MessageSent sent);
}
