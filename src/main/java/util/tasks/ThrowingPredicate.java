/*
 * One-argument predicate whose test may throw any Exception.
 */
package util.tasks;

public interface ThrowingPredicate
<T> {
	boolean test(
		T value ) throws Exception;
}
