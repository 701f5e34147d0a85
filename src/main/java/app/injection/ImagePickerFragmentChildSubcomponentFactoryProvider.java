/*
 * Creates a new AppComponent.ImagePickerFragmentChildSubcomponentFactory on each get() call from
 * the appComponent and self fields of the held MainSubcomponent2; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class ImagePickerFragmentChildSubcomponentFactoryProvider implements Provider<Object> {
    public final AppComponent.MainSubcomponent2 source;

    @Override
    public Object get() {
        return new AppComponent.ImagePickerFragmentChildSubcomponentFactory(source.appComponent, source.self);
    }

    public ImagePickerFragmentChildSubcomponentFactoryProvider(AppComponent.MainSubcomponent2 source) {
        this.source = source;
    }
}
