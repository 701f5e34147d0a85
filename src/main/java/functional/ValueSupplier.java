package functional;

import app.function.Function0;

/**
 * A supplier of values.
 *
 * @param <V> is the type of values returned
 */
public interface ValueSupplier<V> extends ValueLoader<V>, Function0<V> {
  /**
   * The value accessor that implementations of both parent interfaces provide.
   */
  V get();
}
