package app.function;

import kotlin.Function;

/**
 * A function with no variables.
 */
public interface Function0<R> extends Function<R> {
    /**
     * Invokes the function.
     */
    R invoke();
}
