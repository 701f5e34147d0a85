/*
 * Backs the Kotlin Random delegate with one java.util.Random per thread, created on that thread's
 * first call to random.
 */
package app.random;

import app.util.CommonUtils;

import java.util.Random;

public final class StorageRandom extends RandomDelegate {
    public final ThreadLocal<Random> implStorage = ThreadLocal.withInitial(Random::new);

    @Override
    public final Random random() {
        Object storedRandom = this.implStorage.get();
        CommonUtils.checkNotNullWithMessage(storedRandom, "implStorage.get()");
        return (Random) storedRandom;
    }
}
