package app.function;

import kotlin.Function;

/**
 * A function with one variable.
 */
public interface Function1<T1, R> extends Function<R> {
    /**
     * Invokes the function with the specified argument.
     */
    R invoke(T1 a1);
}
