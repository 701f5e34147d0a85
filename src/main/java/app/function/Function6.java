package app.function;

import kotlin.Function;

/**
 * A function with six variables.
 */
public interface Function6<T1, T2, T3, T4, T5, T6, R> extends Function<R> {
}
