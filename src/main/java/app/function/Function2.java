package app.function;

import kotlin.Function;

/**
 * A function with two variables.
 */
public interface Function2<T1, T2, R> extends Function<R> {
    /**
     * Invokes the function with the specified arguments.
     */
    R invoke(T1 a1, T2 a2);
}
