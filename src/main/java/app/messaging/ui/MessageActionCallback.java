/*
 * Receives either a named message action or a delete request for a message id.
 */
package app.messaging.ui;

public interface MessageActionCallback {
    void onMessageAction(String action);

    void onMessageDelete(String mid);
}
