package app.injection;

import dc.a_2;

public final class AppComponent$MainSubcomponentB336 implements a_2<Object> {
  public final AppComponent.MainSubcomponent2 holder;

  public AppComponent$MainSubcomponentB336(AppComponent.MainSubcomponent2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.MainSubcomponent2 holder = this.holder;
    return new AppComponent.EmailSupportFragmentSubcomponentBuilder(holder.appComponent, holder.self);
  }
}
