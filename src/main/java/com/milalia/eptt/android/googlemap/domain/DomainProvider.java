/*
 * Builds a fresh instance of one of three classes on each get(), chosen by kind, so one Provider
 * class serves three injection bindings. Six wrapped providers supply the constructor arguments by
 * position, and what each slot must yield depends on kind. Each call to get() asks every wrapped
 * provider once and casts its result, so a provider of the wrong type fails with
 * ClassCastException when the object is built.
 */
package com.milalia.eptt.android.googlemap.domain;

import app.call3.CalleeCallController;
import app.call3.ContactListView;
import app.call3.ContactStateStore;
import app.call3.CoreFacade;
import app.call3.GroupListView;
import app.dispatch.DispatcherProvider;
import zennonor.CallManagerEventSource;
import zennonor.ChatEventSource;
import app.map2.TimeoutHandler;

import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.sdklisteners.CallEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.sdklisteners.LocationManagerEventListener;
import com.milalia.eptt.android.viewmodel.CallDetailViewModel;
import com.milalia.eptt.android.viewmodel.RecentsListViewModel;

public final class DomainProvider implements javax.inject.Provider {
    /**
     * Selects the class to build: 0 for MapUseCase, 1 for CallDetailViewModel, and any other value
     * for RecentsListViewModel.
     */
    public final int kind;
    /**
     * The slots are read in order as the first through sixth constructor argument; for example,
     * with kind 1 this one must yield a CoreFacade.
     */
    public final javax.inject.Provider firstProvider;
    public final javax.inject.Provider secondProvider;
    public final javax.inject.Provider thirdProvider;
    public final javax.inject.Provider fourthProvider;
    public final javax.inject.Provider fifthProvider;
    public final javax.inject.Provider sixthProvider;

    @Override
    public final Object get() {
        // Unknown kinds fall to default rather than failing, so a value such as 7 still yields a
        // RecentsListViewModel.
        switch(this.kind) {
            case 0:
                return new MapUseCase((TimeoutHandler)this.firstProvider.get(), (MapSdkObserverUseCase)this.secondProvider.get(), (CoreFacade)this.thirdProvider.get(), (ContactListUseCase)this.fourthProvider.get(), (LocationManagerEventListener)this.fifthProvider.get(), (ESChatEventListener)this.sixthProvider.get());
            case 1:
                return new CallDetailViewModel((CoreFacade)this.firstProvider.get(), (CalleeCallController)this.secondProvider.get(), (ChannelListUseCase)this.thirdProvider.get(), (CallManagerEventSource)this.fourthProvider.get(), (CallEventListener)this.fifthProvider.get(), (DispatcherProvider)this.sixthProvider.get());
            default:
                return new RecentsListViewModel((ContactStateStore)this.firstProvider.get(), (DefaultCalleeUseCase)this.secondProvider.get(), (ContactListView)this.thirdProvider.get(), (GroupListView)this.fourthProvider.get(), (ChatEventSource)this.fifthProvider.get(), (CallManagerEventSource)this.sixthProvider.get());
        }
    }

    /**
     * kind comes last, after the six argument providers, and each provider is stored as given with
     * no null check.
     */
    public DomainProvider(javax.inject.Provider first, javax.inject.Provider second, javax.inject.Provider third, javax.inject.Provider fourth, javax.inject.Provider fifth, javax.inject.Provider sixth, int kind) {
        this.kind = kind;
        this.firstProvider =  first;
        this.secondProvider =  second;
        this.thirdProvider =  third;
        this.fourthProvider =  fourth;
        this.fifthProvider =  fifth;
        this.sixthProvider =  sixth;
    }
}
