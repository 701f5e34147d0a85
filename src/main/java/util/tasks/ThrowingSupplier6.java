/*
 * Declares a no-argument call() that returns Object and may throw any Exception.
 */
package util.tasks;

public interface ThrowingSupplier6
<T_1, T_2, T_3, T_4, T_5, T_6, ResultT> {
	Object call() throws Exception;
}
