/*
 * Combines IndexedList with CloseableResource and declares no members of its own.
 */
package util.collections;

import app.resource.CloseableResource;

public interface IndexedCloseableList<T> extends IndexedList<T>, CloseableResource {
}
