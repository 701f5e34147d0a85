package app.function;

import kotlin.Function;

/**
 * A function with three variables.
 */
public interface Function3<T1, T2, T3, R> extends Function<R> {
    /**
     * Invokes the function with the specified arguments.
     */
    R call(T1 t1, T2 t2, T3 t3);
}
