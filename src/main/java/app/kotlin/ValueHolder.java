package app.kotlin;

/**
 * Interface which provides a generic interface to any object
 * acting as a value holder.
 */
public interface ValueHolder<T> {
    /** @return the object/value held by the holder */
    public T getValue();
}
