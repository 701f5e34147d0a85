/*
 * Declares a no-argument call() that returns Object and may throw any Exception.
 */
package util.tasks;

public interface ThrowingSupplier4
<T_1, T_2, T_3, T_4, ResultT> {
	Object call() throws Exception;
}
