/*
 * Hands out a new ContextMenuChildFactory on each get(), reading appComponent and component from
 * the ContextMenuSubcomponent at call time rather than at construction.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider062 implements Provider<Object> {
    public final AppComponent.ContextMenuSubcomponent source;

    public Provider062(AppComponent.ContextMenuSubcomponent contextMenuSubcomponent) {
        this.source = contextMenuSubcomponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.ContextMenuChildFactory(this.source.appComponent, this.source.component);
    }
}
