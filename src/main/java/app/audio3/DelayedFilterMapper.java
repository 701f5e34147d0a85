/*
 * One shared stateless mapper that casts its input to ab.p_2 and returns the result of delay(5,
 * SECONDS) followed by filter with a fixed predicate.
 */
package app.audio3;

import java.util.concurrent.TimeUnit;

public final class DelayedFilterMapper implements eb.o_2 {
    public static final DelayedFilterMapper INSTANCE = new DelayedFilterMapper();

    @Override
    public final Object apply(Object input) {
        return ((ab.p_2) input).delay(5L, TimeUnit.SECONDS).filter(android.support.v4.media.b_2.f);
    }
}
