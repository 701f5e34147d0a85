/*
 * Callback that receives the chat contact item an event concerns, through its single method.
 */
package app.callback;

import app.callevent.ChatContactItem;

public interface ActionListener {
    void onEvent(ChatContactItem chatContactItem);
}
