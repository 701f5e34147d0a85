package app.incall;

/**
 * Message status of the in-call screen: the mail icon shows enabled for a new unread message in the
 * call's conversation, or when forceMailIcon is set (the call already has earlier conversations).
 */
public final class InCallUiState {
    public final boolean newMessage;
    public final boolean messageRead;
    public final boolean forceMailIcon;

    public InCallUiState(boolean newMessage, boolean messageRead, boolean forceMailIcon) {
        this.newMessage = newMessage;
        this.messageRead = messageRead;
        this.forceMailIcon = forceMailIcon;
    }
}
