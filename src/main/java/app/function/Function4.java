package app.function;

import kotlin.Function;

/**
 * A function with four variables.
 */
public interface Function4<T1, T2, T3, T4, R> extends Function<R> {
    /**
     * Invokes the function with the specified arguments.
     */
    R call(T1 t1, T2 t2, T3 t3, T4 t4);
}
