package app.function;

import kotlin.Function;

/**
 * A function with 8 variables.
 */
public interface Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> extends Function<R> {
}
