package app.random;

import kotlin.random.Random;

public abstract class RandomDelegate extends Random {
    @Override // kotlin.random.Random
    public final int a() {
        return random().nextInt();
    }

    public abstract java.util.Random random();
}
