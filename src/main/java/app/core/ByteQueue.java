/*
 * Declares a byte-queue contract whose operations move read and write positions over Block
 * buffers, plus a listener that receives blocks, shorts, errors, empty and finish signals. Block
 * is the mutable buffer record shared by these calls, holding the byte array with its read, write
 * and mark positions.
 */
package app.core;

public interface ByteQueue {

    interface BlockListener {

        void onBlock(Block block);
        void onEmpty();
        void onError(int err, String errMsg);
        void onFinish();
        void onShorts(short[] shorts);
    }

    final class Block {

        /**
         * Counts every Block ever constructed, through either constructor, including those made by
         * clone; nothing in the class decrements it.
         */
        public static int instanceCount = 0;

        public byte[] data = null;
        public int writePos = 0;
        public int readPos = 0;

        public int mark = 0;

        /**
         * Leaves data null, so a caller must supply an array before any read or write.
         */
        public Block() {
            ++Block.instanceCount;
        }

        public Block(int limit) {
            ++Block.instanceCount;
            data = new byte[limit];
        }

        /**
         * Deep-copies the byte array so the copy and the original share no storage; a null or
         * zero-length array yields a copy whose data is null.
         */
        @Override
        public final Block clone() {
            Block copy = new Block();
            copy.readPos = this.readPos;
            copy.writePos = this.writePos;
            copy.mark = this.mark;

            if (this.data != null && this.data.length > 0) {
                copy.data = new byte[this.data.length];
                System.arraycopy(this.data, 0, copy.data, 0, this.data.length);
            } else {
                copy.data = null;
            }

            return copy;
        }
    }

    int advance(int bytes);
    int copyTo(Block buffer, boolean keep);
    void setRange(int begin, int end);
    int size();
    Block slice(int from, int to);
    void skip(int bytes);
    int remaining();
    int peek(int offset);
    int read(int count);
    int readInto(int size, Block rv);
    int limit(int limit);
    int seek(int position);
    int writeTo(Block buffer);
    Block fromShorts(short[] shorts);
    void addListener(int id, BlockListener listener);
}
