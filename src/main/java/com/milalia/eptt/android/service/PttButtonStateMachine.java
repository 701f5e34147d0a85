package com.milalia.eptt.android.service;

import android.Manifest;
import android.os.Handler;

import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.jcommon.Debugger;

import app.audio.VoiceAudioController;
import app.audio3.CallInfo;
import app.audio3.PttMessageHandler;

/**
 * The state machine model for PTT button processing.
 *
 */
public final class PttButtonStateMachine {

    private static final String TAGPTT = "PTTBSM";
    /**
     * These event values double as the handler message codes for pending press and release.
     */
    private static final int PTT_EVENT_PRESS = 1;
    private static final int PTT_EVENT_RELEASE = 2;
    private static final int SELECTED_CALL_INDEX_NONE = -1;

    public interface PttListener {
        void onPttPressed(boolean voice);

        void onPttReleased();
    }

    /**
     * Starts released, so the first press always counts as a change.
     */
    public int state = PTT_EVENT_RELEASE;
    public PttListener listener = null;
    public boolean pttFlag = true;
    public boolean longReleaseDelay = false;
    public boolean active = false;
    public int selectedCallIndex = SELECTED_CALL_INDEX_NONE;
    public int lastSelectedCallIndex = SELECTED_CALL_INDEX_NONE;

    public long mLastPressTime;

    public final CoreServiceManager service;
    public final ESChatCallManager callManager;
    public final VoiceAudioController pttHandler;
    public final Handler handler;

    // Invoked when the call is canceled and do any necessary cleanup
    public final void onCallCanceled(CallInfo callInfo) {
        // Resets when the canceled call is the selected one, or when nothing is selected and it
        // was the last selected call.
        final int callIndex = callInfo.getCallId();
        final boolean callFound = (callIndex == selectedCallIndex);
        final boolean isLastSelectedCall = (callIndex == lastSelectedCallIndex);

        Debugger.i(TAGPTT, "callCanceled, isSelectedCall=" + callFound
                + ", selectedCallIndex=" + selectedCallIndex + ", isLastSelectedCall=" + isLastSelectedCall
        );
        if (callFound || ((selectedCallIndex < 0) && isLastSelectedCall)) {
            resetState();
        }
    }

    /**
     * Repeated presses without a release in between are ignored. A press in mode STOPPED schedules
     * nothing; it plays the busy sound only when ignorePressed is set.
     */
    public final void onPttKeyPressed(boolean wasDispatched, boolean active, int mode, boolean ignorePressed) {
        boolean stateChange = (state != PTT_EVENT_PRESS);
        // Kept from the first press until a release sets it back to 0.
        if (mLastPressTime <= 0) {
            mLastPressTime = System.currentTimeMillis();
        }
        boolean debounce = wasDispatched;
        Debugger.i(TAGPTT, "PTT key pressed debounce=" + debounce + ", change=" + stateChange
                + ", " + mLastPressTime
        );

        // ignore repetitions of press event
        if (!stateChange) {
            return;
        }

        Debugger.i(TAGPTT, "Change detected");
        // State becomes pressed even in mode STOPPED, so the next release still counts as a change.
        state = PTT_EVENT_PRESS;

        pttFlag = active;
        if (mode != SessionState.STOPPED) {
            // A release followed by a press within the release delay cancels out, and the ongoing
            // PTT goes on.
            if (handler.hasMessages(PTT_EVENT_RELEASE)) {
                // Just remove the pending release, do nothing.
                Debugger.i(TAGPTT, "A PTT key release was pending. Remove it and do nothing");
                handler.removeMessages(PTT_EVENT_RELEASE);
            } else if (debounce) {
                // Okay go. Pressed, wait a moment then start PTT request.
                handler.sendEmptyMessageDelayed(PTT_EVENT_PRESS, 50);
                // The permission request does not wait for its result before the press message
                // runs.
                service.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            } else {
                // Okay go. Pressed, start PTT request now, immediately.
                handler.sendEmptyMessage(PTT_EVENT_PRESS);
                service.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }
        } else if (ignorePressed) {
            pttHandler.playBusyBonk();
        }
    }

    public final void onPttKeyReleased(boolean wasDispatched) {
        boolean stateChange = (state != PTT_EVENT_RELEASE);
        boolean debounce = wasDispatched;
        Debugger.i(TAGPTT, "PTT key released, debounce=" + debounce + ", change=" + stateChange);

        // Reset the press time first.
        mLastPressTime = 0;

        if (!stateChange) {
            return;
        }
        Debugger.i(TAGPTT, "Change detected");
        state = PTT_EVENT_RELEASE;

        // A press released before its delayed message ran is dropped, and neither event reaches
        // the handler.
        if (handler.hasMessages(PTT_EVENT_PRESS)) {
            // Just remove the pending press, do nothing.
            Debugger.i(TAGPTT, "A PTT key press was pending. Remove it and do nothing");
            handler.removeMessages(PTT_EVENT_PRESS);
        } else {
            if (debounce) {
                // Released, wait a moment then end PTT request if still released.
                handler.sendEmptyMessageDelayed(PTT_EVENT_RELEASE, longReleaseDelay ? 200 : 50);
            } else {
                // Okay go. Released, end PTT request now, immediately.
                handler.sendEmptyMessage(PTT_EVENT_RELEASE);
            }
        }
    }

    /**
     * Leaves state, pttFlag and both call indexes unchanged.
     */
    public final void resetState() {
        Debugger.i(TAGPTT, "resetState");
        longReleaseDelay = false;
        active = false;
        handler.removeMessages(PTT_EVENT_PRESS);
        handler.removeMessages(PTT_EVENT_RELEASE);
    }

    public final void onPttKeyPressedDefault(boolean wasDispatched) {
        // Any mode but STOPPED schedules the press, so this path always does unless a release is
        // pending.
        onPttKeyPressed(wasDispatched, true, SessionState.REGISTERED, false);
    }

    public PttButtonStateMachine(CoreServiceManager service, ESChatCallManager callManager, VoiceAudioController pttHandler) {
        final Handler.Callback pttMessageHandler = new PttMessageHandler(this);
        this.service = service;
        this.callManager = callManager;
        this.pttHandler = pttHandler;
        // Press and release messages run on service.looper through PttMessageHandler.
        this.handler = new Handler(service.looper, pttMessageHandler);
    }
}
