/*
 * Glide decoder that accepts any Bitmap and wraps it unchanged as a resource, ignoring the
 * requested width and height.
 */
package app.image.decode;

import android.graphics.Bitmap;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.util.Util;

public final class BitmapResourceDecoder implements ResourceDecoder<Bitmap, Bitmap> {

    /**
     * Holds the bitmap it was given. The size it reports to Glide is the bitmap's byte size, and
     * recycle leaves the bitmap untouched, so releasing the resource neither recycles the bitmap
     * nor returns it to a pool.
     */
    public static final class BitmapResource implements Resource<Bitmap> {
        public final Bitmap bitmap;

        public BitmapResource(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public final Class<Bitmap> getResourceClass() {
            return Bitmap.class;
        }

        @Override
        public final Bitmap get() {
            return bitmap;
        }

        @Override
        public final int getSize() {
            return Util.getBitmapByteSize(bitmap);
        }

        @Override
        public final void recycle() {
            // Do nothing.
        }
    }

    /**
     * Accepts every source, whatever the options.
     */
    @Override
    public final boolean handles(Bitmap source, Options options) throws IOException {
        return true;
    }

    @Override
    public final Resource<Bitmap> decode(Bitmap source, int width, int height,
                                         Options options) throws IOException {
        return new BitmapResource(source);
    }
}
