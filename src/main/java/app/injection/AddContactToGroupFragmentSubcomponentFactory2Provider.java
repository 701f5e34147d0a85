package app.injection;

import dc.a_2;

public final class AddContactToGroupFragmentSubcomponentFactory2Provider implements a_2<Object> {

    public final AppComponent.MainInjectorFactory holder;

    public AddContactToGroupFragmentSubcomponentFactory2Provider(AppComponent.MainInjectorFactory holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.AddContactToGroupFragmentSubcomponentFactory2(holder.appComponent, holder.self);
    }
}
