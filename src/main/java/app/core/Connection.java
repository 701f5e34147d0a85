/*
 * Contract for a connection that lets callers peek at or read received chunks and send packets,
 * and that reports open, error and packet events to a listener.
 */
package app.core;

import com.milalia.eptt.core.common.Packet;

public interface Connection {

    int available();
    int getLocalPort();

    Chunks.Chunk peekChunk();

    Chunks.Chunk readChunk();

    void close();
    void setListener(ConnectionListener listener);

    void setMode(int mode);

    boolean send2(Packet packet);

    interface ConnectionListener {

        void onError(String err);
        void onOpen();
        void onPacket(Packet packet);
    }
}
