/*
 * Application class that builds the dependency graph and exposes its Android injector.
 * configureDependencyInjection creates an AppComponent, stores its dispatching injector, and takes
 * the session, channel, listener and SDK event-listener objects from the component's providers
 * into fields inherited from PttAppMain. androidInjector returns the stored injector and reports
 * it uninitialized when configureDependencyInjection has not yet run.
 */
package com.milalia.eptt.android;

import android.util.Log;

import app.config.AudioPlayerProvider;
import app.duty.DutyStateController;
import dagger.android.HasAndroidInjector;
import app.injection.AppComponent;
import app.util.CommonUtils;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;

public class PttApp extends PttAppMain implements HasAndroidInjector {

    @Override
    public AndroidInjector<Object> androidInjector() {
        DispatchingAndroidInjector<Object> injector = this.dispatchingAndroidInjector;
        if (injector != null) {
            return injector;
        } else {
            CommonUtils.throwUninitialized("dispatchingAndroidInjector");
            throw null;
        }
    }

    @Override
    public void configureDependencyInjection() {
        Log.i("PTTAPP", "configureDependencyInjection");

        AppComponent component = new AppComponent(new CommonUtils(), new CommonUtils(), new DutyStateController(), this);

        // Must be assigned before androidInjector is first called, or that method reports
        // dispatchingAndroidInjector as uninitialized.
        dispatchingAndroidInjector = component.androidInjector();

        // Each field below takes the object that the matching provider hands out, so the rest of
        // the app reaches these listeners and use cases through the application object.
        common = component.sessionProvider.get();
        AudioPlayerProvider audioPlayer = component.audioPlayerProvider.get();
        channelCoreUseCase = component.channelDomainProvider.get();
        listenerUseCase = component.listenerUseCaseProvider.get();
        eschatEventListener = component.eschatEventListener.get();
        callManagerEventListener = component.callManagerListenerProvider.get();
        channelSelectorEventListener = component.channelSelectorListenerProvider.get();
        listManagerEventListener = component.listManagerListenerProvider.get();
        locationManagerEventListener = component.sdkListenerProvider.get();
        messageManagerManagerEventListener = component.messageManagerListenerProvider.get();
        voiceEventListener = component.esChatVoiceEventListenerProvider.get();
    }
}
