/*
 * Lets Glide load a GifDecoder as a plain bitmap: decoding yields the decoder's next frame wrapped
 * as a pooled bitmap resource.
 */
package app.gif;

import android.graphics.Bitmap;

import java.io.IOException;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class BitmapResourceDecoder implements ResourceDecoder {
    public final BitmapPool bitmapPool;

    /**
     * Accepts every source. decode assumes a GifDecoder and throws ClassCastException for
     * anything else.
     */
    @Override
    public final boolean handles(Object source, Options options) throws IOException {
        return true;
    }

    /**
     * getNextFrame renders whatever frame the decoder currently points at, so the caller must
     * advance the decoder first. BitmapResource.obtain ties the bitmap to the pool so that
     * releasing the resource recycles it, and it returns null when the frame is null.
     */
    @Override
    public final Resource decode(Object source, int width, int height, Options options) throws IOException {
        Bitmap frame = ((GifDecoder) source).getNextFrame();
        return BitmapResource.obtain(frame, this.bitmapPool);
    }

    public BitmapResourceDecoder(BitmapPool bitmapPool) {
        super();
        this.bitmapPool = bitmapPool;
    }
}
