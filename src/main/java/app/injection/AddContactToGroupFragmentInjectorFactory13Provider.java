package app.injection;

import dc.a_2;

public final class AddContactToGroupFragmentInjectorFactory13Provider implements a_2<Object> {

    public final AppComponent.ActivityInjector3 holder;

    public AddContactToGroupFragmentInjectorFactory13Provider(AppComponent.ActivityInjector3 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.AddContactToGroupFragmentInjectorFactory13(holder.appComponent, holder.self);
    }
}
