/*
 * Collection2 extension that adds slotOf, which maps one int to another.
 */
package util.collections;

public interface IndexedList<T> extends Collection2<T> {
    int slotOf(int i);
}
