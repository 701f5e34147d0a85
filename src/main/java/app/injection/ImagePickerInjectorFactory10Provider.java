package app.injection;

import dc.a_2;

public final class ImagePickerInjectorFactory10Provider implements a_2<Object> {

    public final AppComponent.ActivityFragmentInjectorComponent holder;

    public ImagePickerInjectorFactory10Provider(AppComponent.ActivityFragmentInjectorComponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ImagePickerInjectorFactory10(holder.component, holder.self);
    }
}
