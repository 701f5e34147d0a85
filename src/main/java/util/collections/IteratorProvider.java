/*
 * Contract for any source that hands out an ElementIterator over T.
 */
package util.collections;

import app.elements.ElementIterator;

public interface IteratorProvider<T> {
    ElementIterator<T> iterator();
}
