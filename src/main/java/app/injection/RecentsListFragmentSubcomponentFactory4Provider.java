/*
 * Supplies a new AppComponent.RecentsListFragmentSubcomponentFactory4 on every get() call, passing
 * the ContactsActivityModule holder's component, parentModule and self fields in that order, read
 * when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class RecentsListFragmentSubcomponentFactory4Provider implements Provider<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.ContactsActivityModule holder;

    public RecentsListFragmentSubcomponentFactory4Provider(AppComponent.ContactsActivityModule holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.RecentsListFragmentSubcomponentFactory4(
                holder.component, holder.parentModule, holder.self);
    }
}
