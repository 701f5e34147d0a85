/*
 * Collection2 extension that redeclares poll so that it returns T.
 */
package util.collections;

public interface Queue2<T> extends Collection2<T> {
    @Override
    T poll();
}
