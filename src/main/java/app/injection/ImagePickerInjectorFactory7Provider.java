package app.injection;

import dc.a_2;

public final class ImagePickerInjectorFactory7Provider implements a_2<Object> {

    public final AppComponent.ContextMenuSubcomponent holder;

    public ImagePickerInjectorFactory7Provider(AppComponent.ContextMenuSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ImagePickerInjectorFactory7(holder.component, holder.self);
    }
}
