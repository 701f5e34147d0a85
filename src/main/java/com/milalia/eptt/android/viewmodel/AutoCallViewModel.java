/*
 * Holds four mode presets built from ModeType, tracks which one is active, and exposes the
 * auto-call state, group list and active mode through LiveData. The CUSTOM preset takes its timing
 * from the running service's tester config when the service is bound and reachable.
 * startCoreObservers launches three observer coroutines once. disableAutoCall posts DISABLED, asks
 * the call manager to stop calls unless it already reports DISABLED, and passes mode 2 to the
 * tester if one is set.
 */
package com.milalia.eptt.android.viewmodel;

import kotlin.collections.CollectionsKt;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.sdklisteners.CallEventListener;
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.util.datastructures.ModeType;
import com.milalia.eptt.core.common.AutoCallState;
import com.milalia.eptt.core.common.AutoCallTesterConfig;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;
import java.util.HashSet;

import kotlin.NoWhenBranchMatchedException;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import model.ModeData;
import app.audio3.CallInfo;
import app.audio3.ServiceBinder;
import app.call3.ContextHolder;

public final class AutoCallViewModel extends ViewModel {

    public static final Companion Companion = new Companion();
    public final ModeData defaultModeData;
    public final ModeData historyModeData;
    public final ModeData recordingModeData;
    public final ModeData customModeData;
    public ModeData activeModeData;
    public final ESChatEventListener eschatEventListener;
    public final CallManagerEventListener callManagerEventListener;
    public final CallEventListener callEventListener;
    public final ContextHolder actUseCase;
    public final MutableLiveData<AutoCallState> autoCallStateData;
    public final MutableLiveData<GroupList> groupListData;
    public final MutableLiveData<ModeData> modeTypeData;
    public CallInfo autoCallTester;
    public final HashSet<Job> coreObserverJobs;
    public boolean observersStarted;
    /**
     * Nine config key names, built once when the class loads and shared by every instance.
     */
    public static final ArrayList<String> configKeys;

    public static void disableAutoCall(AutoCallViewModel actVm) {
        AutoCallState disabled = AutoCallState.DISABLED;
        // Posted first, so the DISABLED state reaches observers on the main thread even when the
        // service is not bound.
        actVm.autoCallStateData.postValue(disabled);
        AutoCallState state = null;
        if (ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager manager = binder.service.coreManager;
                if (manager != null) {
                    state = manager.callManager.eventDispatcher.timeoutManager.currentState;
                }
            }
        }

        // A stop is requested only when the service is bound, the binder and core manager exist,
        // and the current state is not already DISABLED. If the manager can't be reached, state
        // stays null, but the same null checks then block the call.
        if (state != disabled && ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager manager = binder.service.coreManager;
                if (manager != null) {
                    manager.callManager.requestStopCalls();
                }
            }
        }

        // Runs whether or not the service was reachable, as long as a tester has been set.
        CallInfo autoCallTester = actVm.autoCallTester;
        if (autoCallTester != null) {
            autoCallTester.setMode(2);
        }

    }

    /**
     * Returns null unless the service is bound and both the binder and its core manager exist, so
     * callers must handle null.
     */
    public final AutoCallTesterConfig getAutoCallConfig() {
        if (ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager manager = binder.service.coreManager;
                if (manager != null) {
                    return manager.callManager.eventDispatcher.timeoutManager.config;
                }
            }
        }

        return null;
    }

    /**
     * Copies every preset field into a new ModeData, so each mode owns a mutable copy. For CUSTOM
     * only, five timing fields are then overwritten from the live config. For example, a config
     * with burstsPerCall 8 leaves the CUSTOM copy at 8 instead of the enum's 4, while its switch
     * and email fields keep their enum values.
     */
    public final ModeData createModeData(ModeType modeType) {
        ModeData draft = new ModeData(modeType, modeType.isCustom, modeType.burstsPerCall,
                modeType.interBurstDelay, modeType.startupDelay, modeType.recordTimeout,
                modeType.interCallTimeout, modeType.activeModeType, modeType.callSwitch,
                modeType.emailEnabled, modeType.emailCondition, modeType.callNumberEnabled);
        Debugger.i("ACTVM", "updateIfCustom modeType=" + draft.mode);
        if (draft.mode == ModeType.CUSTOM) {
            AutoCallTesterConfig actConfig = getAutoCallConfig();
            if (actConfig != null) {
                draft.recordTimeout = actConfig.recordTimeout;
                draft.interCallTimeout = actConfig.interCallTimeout;
                draft.burstsPerCall = actConfig.burstsPerCall;
                draft.startupDelay = actConfig.startupDelay;
                draft.interBurstDelay = actConfig.interBurstDelay;
            } else {
                Debugger.i("ACTVM", "updateDataIfCustom: act config null");
            }
        }
        return draft;
    }

    /**
     * Moves the selected group from the old active mode to the new one: the old ModeData loses its
     * group before the switch and the new one receives it, so only the active mode holds a group.
     * Choosing the mode that is already active clears and restores its own group, which leaves it
     * unchanged.
     */
    public final void setActiveMode(ModeType activeModeIndicated) {
        GroupList.Entry previous = this.activeModeData.group;
        this.activeModeData.group = null;
        // The cases follow declaration order: DEFAULT 0, HISTORY 1, RECORDING 2, CUSTOM 3.
        // Reordering the enum would map modes to the wrong data, and a new constant without a case
        // throws.
        switch (activeModeIndicated.ordinal()) {
            case 0:
                this.activeModeData = this.defaultModeData;
                break;
            case 1:
                this.activeModeData = this.historyModeData;
                break;
            case 2:
                this.activeModeData = this.recordingModeData;
                break;
            case 3:
                this.activeModeData = this.customModeData;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        this.activeModeData.group = previous;
        // postValue lets this run on any thread; observers get the new active mode on the main
        // thread.
        this.modeTypeData.postValue(this.activeModeData);
    }

    /**
     * The flag stops a second call from launching duplicate observers. Nothing in the constructor
     * starts them, and the jobs run in the view-model scope, so they end when that scope is
     * cancelled.
     */
    public final void startCoreObservers() {
        if (!this.observersStarted) {
            this.coreObserverJobs.add(BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, (scope, continuation) -> AutoCallChatObserverKt.observeChatEvents(this, continuation)));
            this.coreObserverJobs.add(BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, (scope, continuation) -> AutoCallCallManagerObserverKt.observeCallManagerEvents(this, continuation)));
            this.coreObserverJobs.add(BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, (scope, continuation) -> AutoCallCallObserverKt.observeCallEvents(this, continuation)));
            this.observersStarted = true;
        }

    }

    public AutoCallViewModel(ContextHolder actUseCase, ESChatEventListener eschatEventListener, CallManagerEventListener callManagerEventListener, CallEventListener callEventListener) {
        super();
        this.actUseCase = actUseCase;
        this.eschatEventListener = eschatEventListener;
        this.callManagerEventListener = callManagerEventListener;
        this.callEventListener = callEventListener;
        this.autoCallStateData = new MutableLiveData<>();
        this.groupListData = new MutableLiveData<>();
        this.modeTypeData = new MutableLiveData<>();
        // Each preset is built once here, so the CUSTOM copy reflects the service config as it
        // stood at construction.
        this.defaultModeData = this.createModeData(ModeType.DEFAULT);
        this.historyModeData = this.createModeData(ModeType.HISTORY);
        this.recordingModeData = this.createModeData(ModeType.RECORDING);
        this.customModeData = this.createModeData(ModeType.CUSTOM);
        // Starts on DEFAULT without posting to modeTypeData, so that LiveData holds no value until
        // setActiveMode runs.
        this.activeModeData = this.defaultModeData;
        this.coreObserverJobs = new HashSet<>();
    }

    static {
        ArrayList<String> keys = CollectionsKt.arrayListOf(new String[]{"activeModeType", "startupDelay", "burstsPerCall", "interCallTimeout", "recordTimeout", "interBurstDelay", "callNumber", "callSwitch", "emailCondition"});
        configKeys = keys;
    }

    public static final class Companion {

    }
}
