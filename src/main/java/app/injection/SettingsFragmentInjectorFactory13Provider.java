/*
 * Supplies a new AppComponent.SettingsFragmentInjectorFactory13 on each get(), built from the
 * ActivityComponentImpl holder's component and selfRef fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class SettingsFragmentInjectorFactory13Provider implements Provider<Object> {

    public final AppComponent.ActivityComponentImpl holder;

    public SettingsFragmentInjectorFactory13Provider(AppComponent.ActivityComponentImpl holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.SettingsFragmentInjectorFactory13(holder.component, holder.selfRef);
    }
}
