/*
 * Extends the connection contract with a call that sends a whole array of chunks at once.
 */
package app.core;

public interface BatchConnection extends Connection {

    boolean sendChunks(Chunks.Chunk[] buf, int timeout, int buflen);
}
