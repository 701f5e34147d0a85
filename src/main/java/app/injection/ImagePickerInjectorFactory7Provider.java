/*
 * Supplies a new AppComponent.ImagePickerInjectorFactory7 on each get(), passing the
 * ContextMenuSubcomponent holder's component and self fields, which are read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class ImagePickerInjectorFactory7Provider implements Provider<Object> {

    public final AppComponent.ContextMenuSubcomponent holder;

    public ImagePickerInjectorFactory7Provider(AppComponent.ContextMenuSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ImagePickerInjectorFactory7(holder.component, holder.self);
    }
}
