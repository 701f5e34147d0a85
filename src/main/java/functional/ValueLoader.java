package functional;

/**
 * A source of values.
 *
 * @param <V> is the type of values returned
 */
public interface ValueLoader<V> {
  V get();
}
