package app.function;

import kotlin.Function;

/**
 * A function with nine variables.
 */
public interface Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> extends Function<R> {
    /**
     * Invokes the function with the specified arguments.
     */
    R call(T1 a1, T2 a2, T3 a3, T4 a4, T5 a5, T6 a6, T7 a7, T8 a8, T9 a9);
}
