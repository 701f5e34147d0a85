/*
 * Supplies a new AppComponent.DpadImagePickerInjectorFactory6 on each get(), passing the
 * ActivityInjectorMap holder's component and self fields, which are read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadImagePickerInjectorFactory6Provider implements Provider<Object> {

    public final AppComponent.ActivityInjectorMap holder;

    public DpadImagePickerInjectorFactory6Provider(AppComponent.ActivityInjectorMap holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadImagePickerInjectorFactory6(holder.component, holder.self);
    }
}
