/*
 * Wraps a byte array with an offset and length: mode is 1 when it wraps a whole queue block's
 * array from offset 0, and 2 for a slice the caller gives.
 */
package app.audio2;

import app.core.ByteQueue;

public final class AudioBuffer {
    public byte[] data;
    public int length;
    public int mode = 1;
    public int offset;

    public AudioBuffer(ByteQueue.Block block) {
        this.data = block.data;
        this.length = this.data.length;
    }

    public AudioBuffer(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.mode = 2;
    }
}
