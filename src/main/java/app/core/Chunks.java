/*
 * Factory contract producing batch connections and data links, plus the chunk record they
 * exchange.
 */
package app.core;

public interface Chunks {

    BatchConnection newConnection();

    DataListener newLink();

    String addressToString(Chunk chunk);

    final class Chunk {

        public int length;
        public byte[] data;
    }

    interface ChunkMarker {
    }
}
