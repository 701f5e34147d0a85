/*
 * Defers one action on two untyped references, with kind choosing the branch and the runtime types
 * that ref1 and ref2 must have. Cases 0 to 3 update fragment views: a playback row, an activation
 * scroll, Bluetooth state handling on the PTT button screen, and tab button visibility. Cases 4 to
 * 11 and the default each forward an event to a listener or manager. Each instance holds only its
 * three final fields, so a caller builds one per action. If kind and the reference types disagree,
 * run throws ClassCastException.
 */
package app.observers;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.audio3.CallInfo;
import app.audio3.CallListenerAdapter;
import app.audio3.CallObserver;
import app.audio3.CoreListener;
import app.audio3.ListController;
import app.audio3.MessageListener;
import app.audio3.NamedLocationListener;
import app.binding.BluetoothBaseBinding;
import app.binding.DrawerBaseBinding;
import app.permission.PermissionUtils;
import app.core3.MessageDatabase;
import app.swipe.UiTunableState;
import app.util.CommonUtils;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.milalia.eptt.android.di.base.BasePlayBackFragment;
import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.android.service.ESChatBleManager;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.VoiceQualityRxReport;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;

import java.util.HashMap;

/**
 * Runnable shared by several callers; {@code kind} selects the action run on the two references.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Values 0 to 11 have their own case. Every other value, negatives included, takes the default
     * message-status branch.
     */
    public final int kind;
    /**
     * Its required type depends on kind: a RecordedTalkBurst for 0, an RxBleClient.State for 2,
     * and a listener, adapter or manager for 4 and above.
     */
    public final Object ref1;
    public final Object ref2;

    /**
     * The references come first and the selector last, which is the reverse of the field order.
     */
    public DispatchRunnable(Object ref1, Object ref2, int kind) {
        this.kind = kind;
        this.ref1 = ref1;
        this.ref2 = ref2;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0:
            RecordedTalkBurst recordedTalkBurst4 = (RecordedTalkBurst) ref1;
            BasePlayBackFragment basePlayBackFragment6 = (BasePlayBackFragment) ref2;
            CommonUtils.checkNotNullParam(basePlayBackFragment6, "this$0");

            // A null burst does nothing. A non-null burst refreshes only its own row, at the
            // adapter position held in its index field.
            if (recordedTalkBurst4 != null) {
                RecyclerView.Adapter adapter26 = basePlayBackFragment6.viewAdapter;
                // throwUninitialized either throws itself, or the following throw null raises
                // NullPointerException, so an unset adapter always ends the run with an exception.
                if (adapter26 == null) {
                    CommonUtils.throwUninitialized("viewAdapter");
                    throw null;
                }

                adapter26.notifyItemChanged(recordedTalkBurst4.index);
            }
            break;
        case 1:
            ActivationFragment activationFragment5 = (ActivationFragment) ref1;
            Float scrollOffset = (Float) ref2;
            CommonUtils.checkNotNullParam(activationFragment5, "$this_run");

            // The float offset is truncated toward zero, e.g. 120.9f scrolls to y = 120. A null
            // Float throws NullPointerException on unboxing.
            activationFragment5.getBinding().scrollContainer.smoothScrollTo(0, (int) scrollOffset.floatValue());
            break;
        case 2:
            RxBleClient.State bleState = (RxBleClient.State) ref1;
            PTTButtonSettingFragment PTTButtonSettingFragment2 = (PTTButtonSettingFragment) ref2;
            int initialValue = PTTButtonSettingFragment.INITIAL_VALUE;
            CommonUtils.checkNotNullParam(bleState, "$state");
            CommonUtils.checkNotNullParam(PTTButtonSettingFragment2, "this$0");

            // The state was null-checked above, so the switch cannot fail on null. Each
            // RxBleClient state maps to one response.
            switch (bleState) {
            case BLUETOOTH_NOT_AVAILABLE:
                BluetoothBaseBinding baseBinding2 = PTTButtonSettingFragment2.binding;
                if (baseBinding2 == null) {
                    CommonUtils.throwUninitialized("binding");
                    throw null;
                }

                // Both the Bluetooth layout and the bonded filter layout are hidden when Bluetooth
                // is not available.
                baseBinding2.bluetoothLayout.setVisibility(View.GONE);
                BluetoothBaseBinding baseBinding = PTTButtonSettingFragment2.binding;
                if (baseBinding == null) {
                    CommonUtils.throwUninitialized("binding");
                    throw null;
                }
                baseBinding.bondedFilterLayout.setVisibility(View.GONE);
                break;
            case LOCATION_PERMISSION_NOT_GRANTED:
                PTTButtonSettingFragment2.showLocationPermissionDialog();
                break;
            case BLUETOOTH_NOT_ENABLED:
                // scanRequested is set once the enable request has been launched, so later
                // emissions of this state do not prompt again. When not added, nothing is
                // prompted either.
                if (PTTButtonSettingFragment2.scanRequested || !PTTButtonSettingFragment2.isAdded()) break;

                Context p1 = PTTButtonSettingFragment2.getContext();
                // With no context, for example when the fragment is detached, canConnect is false
                // and the permission path is taken instead.
                boolean canConnect = p1 != null && PermissionUtils.hasBluetoothConnectPermission(p1);

                if (canConnect) {
                    Debugger.i("BLEPREF", "show enable bt request");

                    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    // The enable intent goes through the launcher returned by
                    // getLocationSettingsLauncher. Setting scanRequested after launch stops repeat
                    // prompts.
                    PTTButtonSettingFragment2.getLocationSettingsLauncher().launch(intent);
                    PTTButtonSettingFragment2.scanRequested = true;
                } else {
                    Debugger.i("BLEPREF", "requestPermission");
                    // Connect and scan permissions are requested together. scanRequested stays
                    // false here, so the next BLUETOOTH_NOT_ENABLED emission checks again.
                    String[] permissions = {"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};
                    PTTButtonSettingFragment2.getLocationPermissionLauncher().launch(permissions);
                }
                break;
            case LOCATION_SERVICES_NOT_ENABLED:
                PTTButtonSettingFragment2.showLocationSettingsDialog();
                break;
            case READY:
                // READY only logs; no view is changed.
                Debugger.i("BLEPREF", "Ready");
                break;
            }
            break;
        case 3:
            TabFragment tabFragment2 = (TabFragment) ref1;
            UiTunableState uiTunableState1 = (UiTunableState) ref2;
            TabFragment.Companion companion1 = TabFragment.Companion;
            CommonUtils.checkNotNullParam(tabFragment2, "this$0");
            CommonUtils.checkNotNullParam(uiTunableState1, "$uiTunableState");

            DrawerBaseBinding tabBinder1 = tabFragment2.getTabBinder();
            Button emergencyButton = tabBinder1.btnEmergency;
            CommonUtils.checkNotNullWithMessage(emergencyButton, "btnEmergency");
            // The emergency button shows when showEmgBtn is true. The PTT button shows only when
            // disablePttBtn is false, so the flag is inverted.
            CommonUtils.setVisibleOrGone(emergencyButton, uiTunableState1.showEmgBtn);

            Button pttButton = tabBinder1.btnPtt;
            CommonUtils.checkNotNullWithMessage(pttButton, "btnPtt");
            CommonUtils.setVisibleOrGone(pttButton, !uiTunableState1.disablePttBtn);
            break;
        case 4:
            ESChatBleManager bleManager3 = (ESChatBleManager) ref1;
            RxBleDevice bleDevice3 = (RxBleDevice) ref2;
            // Both references are used without null checks, so a null listener or manager throws
            // NullPointerException.
            bleManager3.stateListener.onDeviceConnected(bleDevice3);
            break;
        case 5:
            CallStateHandler handler = (CallStateHandler) ref1;
            CallListenerAdapter callListenerAdapter = (CallListenerAdapter) ref2;
            // selectedRxCall is read when the runnable runs, not when it was created.
            callListenerAdapter.onMemberSelected(handler.callManager.selectedRxCall);
            break;
        case 6:
            CallListenerAdapter callListenerAdapter2 = (CallListenerAdapter) ref1;
            CallInfo callInfo3 = (CallInfo) ref2;
            // Cases 6 to 11 each cast ref1 to a listener and pass ref2 unchanged to one callback.
            callListenerAdapter2.onMemberAdded(callInfo3);
            break;
        case 7:
            CallListenerAdapter adapterListenerAdapter1 = (CallListenerAdapter) ref1;
            GroupList.Entry groupEntry = (GroupList.Entry) ref2;
            adapterListenerAdapter1.onGroupEntryChanged(groupEntry);
            break;
        case 8:
            CallObserver adapterCallObserver = (CallObserver) ref1;
            VoiceQualityRxReport rep = (VoiceQualityRxReport) ref2;
            adapterCallObserver.onVoiceQualityRx(rep);
            break;
        case 9:
            NamedLocationListener namedLocationListener1 = (NamedLocationListener) ref1;
            HashMap geoLocationsCurrent = (HashMap) ref2;
            namedLocationListener1.onLocations(geoLocationsCurrent);
            break;
        case 10:
            CoreListener listener1 = (CoreListener) ref1;
            ListController arg10 = (ListController) ref2;
            listener1.onListController(arg10);
            break;
        case 11:
            CoreListener listener2 = (CoreListener) ref1;
            Configuration arg11 = (Configuration) ref2;
            listener2.onConfigChanged(arg11);
            break;
        default:
            MessageListener listener3 = (MessageListener) ref1;
            MessageDatabase.MessageStatusRecord statusRecord = (MessageDatabase.MessageStatusRecord) ref2;
            // The record's five fields are passed separately in the order cid, mid, total,
            // received, opened. A null record throws NullPointerException.
            listener3.onMessageUpdate(statusRecord.cid, statusRecord.mid, statusRecord.total, statusRecord.received, statusRecord.opened);
            break;
        }
    }
}
