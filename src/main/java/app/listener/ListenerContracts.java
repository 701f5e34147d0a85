/*
 * Groups listener contracts; the nested Marker interface declares no methods.
 */
package app.listener;

public interface ListenerContracts {
    interface Marker {
    }

}
