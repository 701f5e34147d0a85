package app.injection;

import dc.a_2;

public final class AppComponent$ListenerSubcomponentB256 implements a_2<Object> {
  public final AppComponent.ListenerSubcomponent holder;

  public AppComponent$ListenerSubcomponentB256(AppComponent.ListenerSubcomponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ListenerSubcomponent holder = this.holder;
    return new AppComponent.MessageComposeInjectorFactory5(holder.component, holder.selfRef);
  }
}
