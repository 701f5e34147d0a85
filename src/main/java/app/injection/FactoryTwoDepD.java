/*
 * Provider<Object> whose get builds a new AppComponent.MessageComposeInjectorFactory3 on each call
 * from the held injector's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepD implements Provider<Object> {
  public final AppComponent.ESChatActivityInjector dependencies;

  public FactoryTwoDepD(AppComponent.ESChatActivityInjector deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ESChatActivityInjector deps=this.dependencies;
    return new AppComponent.MessageComposeInjectorFactory3(deps.appComponent, deps.subcomponent);
  }
}
