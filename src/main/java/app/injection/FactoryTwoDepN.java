/*
 * Provider<Object> whose get builds a new AppComponent.MessageComposeFragmentSubcomponentFactory
 * on each call from the held factory's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepN implements Provider<Object> {
  public final AppComponent.ContactFactory dependencies;

  public FactoryTwoDepN(AppComponent.ContactFactory deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ContactFactory deps=this.dependencies;
    return new AppComponent.MessageComposeFragmentSubcomponentFactory(deps.appComponent, deps.subcomponent);
  }
}
