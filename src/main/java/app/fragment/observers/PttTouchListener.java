/*
 * Touch handler for the push-to-talk button on the tab screen. A press sends a PTT key-down to the
 * core call manager when the service is bound, then emits a floor-taken or wait event depending on
 * the current floor state. A release sends key-up and emits the end of a floor held with its
 * release flag set. Touches are ignored while getCsCallActive reports true.
 */
package app.fragment.observers;

import android.view.MotionEvent;
import android.view.View;

import app.audio3.ServiceBinder;
import app.util.CommonUtils;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.pttbutton.CallFloorState;
import com.milalia.eptt.android.pttbutton.PttButtonUseCase;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Objects;

public final class PttTouchListener implements View.OnTouchListener {
    public final TabFragment fragment;

    public PttTouchListener(TabFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        TabFragment fragment = this.fragment;
        CommonUtils.checkNotNullParam(fragment, "this$0");
        if (!fragment.getPttButtonUsecase().getCsCallActive()) {
            int action = event.getAction();
            boolean waiting = false;
            // Both ACTION_UP and ACTION_CANCEL take the release path, so a cancelled gesture is
            // still released.
            if (action == MotionEvent.ACTION_DOWN) {
                PttButtonUseCase pttButtonUseCase = fragment.getPttButtonUsecase();
                // The press counts only when the UI state derived from the current floor state is
                // pressable. Otherwise the ignored state is logged and nothing reaches the
                // service.
                if (pttButtonUseCase.getUiState(pttButtonUseCase.getCallFloorState().getValue()).getPressable()) {
                    Debugger.i("PBUC", "press");
                    // Every link from the static connection to callManager is null-checked. When
                    // the service is unbound, the key-down is skipped but the emit calls below
                    // still run.
                    if (ESChatServiceConnection.bound) {
                        ServiceBinder binder = ESChatServiceConnection.coreManager;
                        if (binder != null) {
                            CoreServiceManager coreManager = binder.service.coreManager;
                            if (coreManager != null) {
                                coreManager.callManager.selectionState.onPttKeyPressedDefault(true);
                            }
                        }
                    }
                    // FloorTaken emits taken(true, false), and Idle with inCall set emits wait.
                    // Idle outside a call, or any other state, emits nothing after the key-down.
                    if (pttButtonUseCase.getCallFloorState().getValue() instanceof CallFloorState.FloorTaken) {
                        pttButtonUseCase.emitTaken(true, false, "press");
                    } else {
                        CallFloorState.Idle idle = null;
                        Object state = pttButtonUseCase.getCallFloorState().getValue();
                        if (state instanceof CallFloorState.Idle) {
                            idle = (CallFloorState.Idle) state;
                        }
                        if (idle != null && idle.inCall) {
                            waiting = true;
                        }
                        if (waiting) {
                            pttButtonUseCase.emitWait();
                        }
                    }
                } else {
                    Debugger.w("TABFRG", CommonUtils.formatString("pttButton touch down ignore state=", fragment.getPttButtonUsecase().getCallFloorState().getValue()));
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                PttButtonUseCase pttButtonUseCase2 = fragment.getPttButtonUsecase();
                Debugger.i("PBUC", "release");
                if (ESChatServiceConnection.bound) {
                    ServiceBinder binder = ESChatServiceConnection.coreManager;
                    if (binder != null) {
                        CoreServiceManager coreManager = binder.service.coreManager;
                        if (coreManager != null) {
                            coreManager.callManager.selectionState.onPttKeyReleased(true);
                        }
                    }
                }
                // The release emit needs both FloorTaken and its release flag. For example,
                // FloorTaken with release false still sends key-up to the service but emits
                // nothing.
                if ((pttButtonUseCase2.getCallFloorState().getValue() instanceof CallFloorState.FloorTaken) && ((CallFloorState.FloorTaken) pttButtonUseCase2.getCallFloorState().getValue()).release) {
                    pttButtonUseCase2.emitTaken(false, false, "release");
                }
            }
        }
        // Returning true consumes every touch, including the ignored ones, so the view keeps
        // receiving the rest of each gesture after ACTION_DOWN.
        return true;
    }
}
