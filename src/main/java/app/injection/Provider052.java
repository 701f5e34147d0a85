/*
 * Each get() call yields a distinct ActivitySubcomponent2ChildFactory that takes its appComponent
 * and component from the ActivitySubcomponent2 given to the constructor.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider052 implements Provider<Object> {
    public final AppComponent.ActivitySubcomponent2 source;

    public Provider052(AppComponent.ActivitySubcomponent2 activitySubcomponent2) {
        this.source = activitySubcomponent2;
    }

    @Override
    public final Object get() {
        return new AppComponent.ActivitySubcomponent2ChildFactory(this.source.appComponent, this.source.component);
    }
}
