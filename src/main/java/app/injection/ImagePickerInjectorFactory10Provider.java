/*
 * Supplies a new AppComponent.ImagePickerInjectorFactory10 on each get(), built from the
 * ActivityFragmentInjectorComponent holder's component and self fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ImagePickerInjectorFactory10Provider implements Provider<Object> {

    public final AppComponent.ActivityFragmentInjectorComponent holder;

    public ImagePickerInjectorFactory10Provider(AppComponent.ActivityFragmentInjectorComponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ImagePickerInjectorFactory10(holder.component, holder.self);
    }
}
