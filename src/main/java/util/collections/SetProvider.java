/*
 * Contract for any source that exposes its elements as an ElementSet.
 */
package util.collections;

import app.elements.ElementSet;

public interface SetProvider<T> {
    ElementSet<T> getSet();
}
