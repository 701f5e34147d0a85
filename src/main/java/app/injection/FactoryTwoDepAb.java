/*
 * Provider<Object> whose get builds a new AppComponent.EmailSupportSubcomponentFactory on each
 * call from the held subcomponent's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepAb implements Provider<Object> {
  public final AppComponent.ListenerSubcomponent dependencies;

  public FactoryTwoDepAb(AppComponent.ListenerSubcomponent deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ListenerSubcomponent deps=this.dependencies;
    return new AppComponent.EmailSupportSubcomponentFactory(deps.appComponent, deps.subcomponent);
  }
}
