/*
 * Two-argument consumer whose accept may throw any Exception.
 */
package util.tasks;

public interface ThrowingBiConsumer
<T_1, T_2> {
	void accept(
		T_1 first,
		T_2 second) throws Exception;
}
