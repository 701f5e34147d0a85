/*
 * Connection subtype that adds no members to the base contract.
 */
package app.core;

public interface PlainConnection extends Connection {
}
