package app.notification;

/**
 * An extra output for call and message notices beside the status bar (the external display).
 */
public interface NotificationSink {

    void notifyNewMessage(CharSequence msg);

    void updatePttCall(int callState, String speakerName, boolean emergency, boolean emergencyInitiator);
}
