package app.injection;

import dc.a_2;

public final class AppComponent$FragmentSubcomponentB286 implements a_2<Object> {
  public final AppComponent.FragmentSubcomponent3 holder;

  public AppComponent$FragmentSubcomponentB286(AppComponent.FragmentSubcomponent3 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentSubcomponent3 holder = this.holder;
    return new AppComponent.TabFragmentInjectorFactory4(holder.component, holder.self);
  }
}
