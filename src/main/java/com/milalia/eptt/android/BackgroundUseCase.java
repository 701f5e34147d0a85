/*
 * Publishes whether the observed lifecycle owner is paused or resumed, as a state flow that holds
 * Init until the first pause or resume arrives. onPause and onResume each log the change and then
 * overwrite the one shared flow value with a singleton state, so collectors only ever see the
 * latest of Init, Background or Foreground.
 */
package com.milalia.eptt.android;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.core.DebugLog;
import app.layout.AppUtils;
import app.util.CommonUtils;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class BackgroundUseCase implements DefaultLifecycleObserver {

    /**
     * Holds Init only before any lifecycle callback has arrived; after that it holds the
     * Background or Foreground singleton.
     */
    public final MutableStateFlow<State> state = AppUtils.createStateFlow(State.InitState.INSTANCE);

    /**
     * Each subclass exposes one shared INSTANCE, so states can be compared by identity; toString
     * gives the short label.
     */
    public static abstract class State {
        public static final class InitState extends State {
            public static final InitState INSTANCE = new InitState();

            @Override
            public String toString() {
                return "Init";
            }
        }

        public static final class BackgroundState extends State {
            public static final BackgroundState INSTANCE = new BackgroundState();

            @Override
            public String toString() {
                return "Background";
            }
        }

        public static final class ForegroundState extends State {
            public static final ForegroundState INSTANCE = new ForegroundState();

            @Override
            public String toString() {
                return "Foreground";
            }
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        CommonUtils.checkNotNullParam(owner, "owner");
        DebugLog.event("BACKGROUND");
        AppUtils.logInfo("BUC", "background");
        // A state flow ignores a value equal to the current one, so a second pause in a row does
        // not notify collectors again.
        state.setValue(State.BackgroundState.INSTANCE);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        CommonUtils.checkNotNullParam(owner, "owner");
        AppUtils.logInfo("BUC", "foreground");
        DebugLog.event("FOREGROUND");
        state.setValue(State.ForegroundState.INSTANCE);
    }
}
