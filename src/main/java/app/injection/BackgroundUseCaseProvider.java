/*
 * get() builds a new BackgroundUseCase on every call, while SingletonHolder keeps one shared
 * provider that is created when that nested class is first initialized.
 */
package app.injection;

import javax.inject.Provider;
import com.milalia.eptt.android.BackgroundUseCase;

public final class BackgroundUseCaseProvider implements Provider {
    @Override
    public Object get() {
        return new BackgroundUseCase();
    }

    public static final class SingletonHolder {
        public static final BackgroundUseCaseProvider instance = new BackgroundUseCaseProvider();
    }
}
