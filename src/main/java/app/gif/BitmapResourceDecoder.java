package app.gif;

import android.graphics.Bitmap;

import java.io.IOException;

import bitmap.BitmapResource;
import decoder.GifFrameDecoder;
import engine.Resource;
import load.Options;
import load.ResourceDecoder;
import pool.BitmapPool;

public final class BitmapResourceDecoder implements ResourceDecoder {
    public final BitmapPool bitmapPool;

    /**
     * Accepts every source. decode assumes a GifFrameDecoder and throws ClassCastException for
     * anything else.
     */
    @Override
    public final boolean handles(Object source, Options options) throws IOException {
        return true;
    }

    @Override
    public final Resource decode(Object source, int width, int height, Options options) throws IOException {
        Bitmap frame = ((GifFrameDecoder) source).getNextFrame();
        // The frame bitmap is wrapped together with bitmapPool.
        return BitmapResource.obtain(frame, this.bitmapPool);
    }

    public BitmapResourceDecoder(BitmapPool bitmapPool) {
        super();
        this.bitmapPool = bitmapPool;
    }
}
