/*
 * Coroutine scope that, when constructed, creates a shared event flow and launches the
 * DisplayNameUseCase$onStarted$1 coroutine on itself. getCoroutineContext builds its context on
 * every call from a job returned by SharedHelpers.createMutableFlow plus the provider's default
 * dispatcher. Because of this, the dispatcher provider must be assigned before anything is
 * launched.
 */
package com.milalia.eptt.android.domain;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.flow.SharedFlowImpl;

import app.layout.AppUtils;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;
import app.dispatch.DispatcherProvider;
import zennonor.ChatEventSource;
import helpers.SharedHelpers;
import launcher.CoroutineLauncher;
import app.util.CommonUtils;

public final class DisplayNameUseCase implements CoroutineScope {

    public final DispatcherProvider threadDispatcher;

    public final ChatEventSource eschatEventListener;

    public Job displayNameJob;
    public final SharedFlowImpl eventFlow;

    public int selectedIndex;

    public DisplayNameUseCase(DispatcherProvider threadDispatcher, ChatEventSource eschatEventListener) {
        CommonUtils.checkNotNullParam(threadDispatcher, "threadDispatcher");
        CommonUtils.checkNotNullParam(eschatEventListener, "eschatEventListener");
        // Assigned before the launch below, because launching reads getCoroutineContext, which
        // uses threadDispatcher.
        this.threadDispatcher = threadDispatcher;
        this.eschatEventListener = eschatEventListener;
        // selectedIndex starts at -1. Nothing else in this class changes it.
        this.selectedIndex = -1;
        this.eventFlow = (SharedFlowImpl) AppUtils.createSharedFlow(0, 7);
        // In a constructor displayNameJob is still null at this point, so the launch always
        // happens once per instance.
        if (this.displayNameJob == null) {
            this.displayNameJob = (Job) CoroutineLauncher.launch((CoroutineScope) this, null, null, new DisplayNameUseCase$onStarted$1(this, null), 3);
        }
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        // A new job is obtained on each call, and it is combined with the default dispatcher from
        // the provider.
        CompletableJob job = SharedHelpers.createMutableFlow();
        CoroutineDispatcher dispatcher = this.threadDispatcher.defaultDispatcher();
        return CoroutineContext.Element.DefaultImpls.plus((Job) job, dispatcher);
    }

}
