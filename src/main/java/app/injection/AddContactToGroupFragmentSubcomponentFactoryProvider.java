package app.injection;

import dc.a_2;

public final class AddContactToGroupFragmentSubcomponentFactoryProvider implements a_2<Object> {

    public final AppComponent.ActivitySubcomponent holder;

    public AddContactToGroupFragmentSubcomponentFactoryProvider(AppComponent.ActivitySubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.AddContactToGroupFragmentSubcomponentFactory(holder.component, holder.self);
    }
}
