package com.milalia.eptt.android.domain;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.flow.SharedFlowImpl;

import common.AppUtils;
import app.common.util.ContactMapper;
import app.common.util.ContextProvider;
import app.common.util.JobElement;
import app.common.util.ToolbarJob;
import app.dispatch.DispatcherProvider;
import zennonor.ChatEventSource;
import helpers.SharedHelpers;
import launcher.CoroutineLauncher;
import app.util.CommonUtils;

/**
 * Runs its coroutines on the default dispatcher from the injected provider. It starts its
 * display-name job once per instance.
 */
public final class DisplayNameUseCase implements ContactMapper {

    public final DispatcherProvider threadDispatcher;

    public final ChatEventSource eschatEventListener;

    public ToolbarJob displayNameJob;
    public final SharedFlowImpl eventFlow;

    public int selectedIndex;

    public DisplayNameUseCase(DispatcherProvider threadDispatcher, ChatEventSource eschatEventListener) {
        CommonUtils.checkNotNullParam(threadDispatcher, "threadDispatcher");
        CommonUtils.checkNotNullParam(eschatEventListener, "eschatEventListener");
        this.threadDispatcher = threadDispatcher;
        this.eschatEventListener = eschatEventListener;
        // Starts at -1, before any index has been selected.
        this.selectedIndex = -1;
        this.eventFlow = (SharedFlowImpl) AppUtils.createSharedFlow(0, 7);
        // displayNameJob is always null at this point, so the launch always runs. It comes last so
        // the coroutine sees the dispatcher, listener and flow already assigned.
        if (this.displayNameJob == null) {
            this.displayNameJob = (ToolbarJob) CoroutineLauncher.launch((ContactMapper) this, null, null, new DisplayNameUseCase$onStarted$1(this, null), 3);
        }
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        // Each call obtains a new element from createMutableFlow() and combines it with the
        // default dispatcher.
        ContextProvider job = SharedHelpers.createMutableFlow();
        CoroutineDispatcher dispatcher = this.threadDispatcher.defaultDispatcher();
        return CoroutineContext.Element.DefaultImpls.plus((JobElement) job, dispatcher);
    }

}
