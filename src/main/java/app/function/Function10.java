package app.function;

import kotlin.Function;

/**
 * A function with 10 variables.
 */
public interface Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> extends Function<R> {
}
