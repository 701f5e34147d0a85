package app.navigation;

import com.milalia.eptt.android.sdklisteners.ESChatEventListener;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.StateFlowImpl;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import app.call3.CoreFacade;
import app.state.IconState;

/**
 * Icon state starts as IconState(false). state refers to the same flow object as mutableState, not
 * to a separate read-only copy.
 */
public final class MessageIconViewModel implements uc.v_2 {
    public final CoreFacade commonUseCase;

    public final MessageIconManager messageIconManager;

    public final ESChatEventListener eventListener;

    public final StateFlowImpl mutableState;

    public final StateFlowImpl state;

    public Job job;

    public FeatureSupportListener featureListener;

    public MessageIconViewModel(CoreFacade cuc, MessageIconManager messageIconManager, ESChatEventListener eschatEventListener) {
        this.commonUseCase = cuc;
        this.messageIconManager = messageIconManager;
        this.eventListener = eschatEventListener;
        // Initial value before any icon event arrives.
        this.mutableState = (StateFlowImpl) g0.c_2.e(new IconState(false));
        this.state = this.mutableState;
    }


    @Override
    public CoroutineContext getCoroutineContext() {
        return Dispatchers.getDefault();
    }


}
