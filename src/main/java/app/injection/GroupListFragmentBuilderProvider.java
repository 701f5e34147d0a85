/*
 * Supplies a new AppComponent.GroupListFragmentBuilder on each get(), passing the
 * FragmentsComponentImpl holder's component, app and selfFragmentsComponent fields in that order,
 * read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class GroupListFragmentBuilderProvider implements Provider<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.FragmentsComponentImpl holder;

    public GroupListFragmentBuilderProvider(AppComponent.FragmentsComponentImpl holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.GroupListFragmentBuilder(
                holder.component, holder.app, holder.selfFragmentsComponent);
    }
}
