package app.function;

import kotlin.Function;

/**
 * A function with 11 variables.
 */
public interface Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> extends Function<R> {
}
