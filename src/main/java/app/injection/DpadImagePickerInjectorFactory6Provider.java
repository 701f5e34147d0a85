package app.injection;

import dc.a_2;

public final class DpadImagePickerInjectorFactory6Provider implements a_2<Object> {

    public final AppComponent.ActivityInjectorMap holder;

    public DpadImagePickerInjectorFactory6Provider(AppComponent.ActivityInjectorMap holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadImagePickerInjectorFactory6(holder.component, holder.self);
    }
}
