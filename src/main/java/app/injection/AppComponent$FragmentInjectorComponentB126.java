/*
 * Builds a separate AppComponent.DpadAudioPathFragmentInjectorFactory5 on each get() call, reading
 * the appComponent and self fields of the FragmentInjectorComponent2 holder set by the
 * constructor; no instance is reused.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$FragmentInjectorComponentB126 implements Provider<Object> {
  public final AppComponent.FragmentInjectorComponent2 holder;

  public AppComponent$FragmentInjectorComponentB126(AppComponent.FragmentInjectorComponent2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentInjectorComponent2 holder = this.holder;
    return new AppComponent.DpadAudioPathFragmentInjectorFactory5(holder.appComponent, holder.self);
  }
}
