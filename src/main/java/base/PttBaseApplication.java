package base;

import android.app.Application;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import dagger.android.DispatchingAndroidInjector;

/**
 * Base of the app's Application. It holds the injector that configureDependencyInjection
 * assigns, and lets a subclass that observes the process lifecycle (foreground/background)
 * receive it.
 */
public class PttBaseApplication extends Application {

    /**
     * Set by the subclass while it configures dependency injection, read by androidInjector().
     */
    public DispatchingAndroidInjector<Object> dispatchingAndroidInjector;

    @Override
    public void onCreate() {
        super.onCreate();
        if (this instanceof LifecycleObserver) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver((LifecycleObserver) this);
        }
    }
}
