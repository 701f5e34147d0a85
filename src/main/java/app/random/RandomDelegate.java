package app.random;

import kotlin.random.Random;

public abstract class RandomDelegate extends Random {
    @Override // kotlin.random.Random
    public final int nextInt() {
        return random().nextInt();
    }

    /** The upper bitCount bits of a random int (0 when bitCount is 0). */
    @Override // kotlin.random.Random
    public final int nextBits(int bitCount) {
        return (random().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }

    public abstract java.util.Random random();
}
