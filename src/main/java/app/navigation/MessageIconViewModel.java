/*
 * Holds the message icon UI state as a MutableStateFlow of IconState, starting at
 * IconState(false), along with the use case, icon manager and event listener it was built with; as
 * a CoroutineScope it runs on the default dispatcher.
 */
package app.navigation;

import com.milalia.eptt.android.sdklisteners.ESChatEventListener;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import app.call3.CoreFacade;
import app.state.IconState;

public final class MessageIconViewModel implements CoroutineScope {
    public final CoreFacade commonUseCase;

    public final MessageIconManager messageIconManager;

    public final ESChatEventListener eventListener;

    public final MutableStateFlow<IconState> mutableState;

    /**
     * state is the same flow object as mutableState, so any value written through one is what
     * readers of the other see.
     */
    public final MutableStateFlow<IconState> state;

    public Job job;

    public FeatureSupportListener featureListener;

    public MessageIconViewModel(CoreFacade cuc, MessageIconManager messageIconManager, ESChatEventListener eschatEventListener) {
        this.commonUseCase = cuc;
        this.messageIconManager = messageIconManager;
        this.eventListener = eschatEventListener;
        this.mutableState = StateFlowKt.MutableStateFlow(new IconState(false));
        this.state = this.mutableState;
    }


    @Override
    public CoroutineContext getCoroutineContext() {
        return Dispatchers.getDefault();
    }


}
