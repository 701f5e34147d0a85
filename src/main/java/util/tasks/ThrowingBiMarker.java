/*
 * Generic marker interface over two type parameters that declares no methods.
 */
package util.tasks;

public interface ThrowingBiMarker
<T_1, T_2> {}
