/*
 * Declares a no-argument call() that returns Object and may throw any Exception.
 */
package util.tasks;

public interface ThrowingSupplier5
<T_1, T_2, T_3, T_4, T_5, ResultT> {
	Object call() throws Exception;
}
