package app.function;

import kotlin.Function;

/**
 * A function with five variables.
 */
public interface Function5<T1, T2, T3, T4, T5, R> extends Function<R> {
}
