/*
 * Supplies a new ContactsActivityChildFactory per get() call, passing the ContactsActivityModule's
 * appComponent, parentComponent and component in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider142 implements Provider<Object> {
    public final AppComponent.ContactsActivityModule source;

    public Provider142(AppComponent.ContactsActivityModule contactsActivityModule) {
        this.source = contactsActivityModule;
    }

    @Override
    public final Object get() {
        return new AppComponent.ContactsActivityChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
