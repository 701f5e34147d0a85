/*
 * Contract for any source that exposes its elements as an ElementList.
 */
package util.collections;

import app.elements.ElementList;

public interface ListProvider<T> {
    ElementList<T> getList();
}
