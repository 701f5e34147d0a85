package app.fetch;

import com.bumptech.glide.load.engine.Resource;

import java.util.Objects;

/**
 * Wraps a byte array as a resource. Size is the array length and recycling keeps the array.
 */
public final class ByteArrayResource implements Resource<byte[]> {

    public final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        // Rejects null here, so getSize() and get() never see a null array.
        this.bytes = Objects.requireNonNull(bytes, "Argument must not be null");
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }

    @Override
    public byte[] get() {
        return bytes;
    }
}
