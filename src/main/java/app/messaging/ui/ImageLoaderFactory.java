/*
 * Hands out a new DpadImageLoader on every get call.
 */
package app.messaging.ui;

import javax.inject.Provider;

import com.milalia.eptt.android.dpad.messaging.DpadImageLoader;

/**
 * Factory provider for a {@link DpadImageLoader}
 */
public final class ImageLoaderFactory implements Provider<DpadImageLoader> {
    public static final class InstanceHolder {
        /**
         * Built when InstanceHolder is first used, which class initialization makes thread-safe.
         */
        public static final ImageLoaderFactory instance = new ImageLoaderFactory();
    }

    @Override
    public DpadImageLoader get() { return new DpadImageLoader(); }
}
