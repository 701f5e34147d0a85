/*
 * Contract for the pluggable notification and front-screen implementation that ESChatService
 * creates by reflection from its "serviceNotification" metadata. setCoreService is called right
 * after construction, and the service forwards call updates through updatePttCall.
 */
package com.milalia.eptt.android.service;

import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.MessageMetaData;

public interface ESChatServiceNotification {

    void setCoreService(ESChatService service);

    void initFrontScreen();

    void pttKeyPressed();

    void notifySpeakerMode();

    void notifyEarpieceMode();

    void messageNotify(long msgId, MessageMetaData[] metaData);

    void messageNotify(int messageNumber, int type, MessageMetaData[] metaData);

    void sessionUpdate(int state);

    void statusUpdate(Status stat, int status);

    void startPttCall(int type, CallType callType, String name, int num, String suppInfo, boolean alert, boolean isCoordinator);

    void updatePttCall(int type, int callId, String name, boolean alert, boolean remoteGroupScan);

    void endPttCall(int callId, int reason);

    void missedCallNotify(CallHistEntry callHistEntry);

    void softwareInvalid();

    /**
     * Status is passed to statusUpdate and CallType to startPttCall.
     */
    enum Status {
        NORMAL,
        DND,
        ERROR,
    }

    enum CallType {
        PRIVATE,
        ADHOC,
        GROUP,
    }
}
