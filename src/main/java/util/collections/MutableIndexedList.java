/*
 * Combines IndexedList with RxJava Disposable and declares no members of its own.
 */
package util.collections;

import io.reactivex.disposables.Disposable;

public interface MutableIndexedList<T> extends IndexedList<T>, Disposable {
}
