/*
 * ElementConsumer extension that adds a boolean matches test per element.
 */
package util.collections;

import app.elements.ElementConsumer;

public interface ElementMatcher<T> extends ElementConsumer<T> {
    boolean matches(T t);
}
