package app.injection;

import dc.a_2;

public final class Provider472 implements a_2<Object> {
    public final AppComponent.ESChatActivityInjector source;

    public Provider472(AppComponent.ESChatActivityInjector eSChatActivityInjector) {
        this.source = eSChatActivityInjector;
    }

    /**
     * Every call returns a new ESChatActivityChildFactory from appComponent and component.
     */
    @Override
    public final Object get() {
        return new AppComponent.ESChatActivityChildFactory(this.source.appComponent, this.source.component);
    }
}
