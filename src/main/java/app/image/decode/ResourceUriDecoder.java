package app.image.decode;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;

import app.image.drawable.UriDrawableDecoder;
import app.image.engine.Resource;
import app.image.load.EncodeOptions;
import app.image.load.ResourceDecoder;
import app.image.pool.BitmapPool;

/**
 * Decodes the content of an android.resource URI into a bitmap.
 */
public final class ResourceUriDecoder implements ResourceDecoder<Uri, Bitmap> {
    public final UriDrawableDecoder drawableLoader;
    public final BitmapPool bitmapPool;

    public ResourceUriDecoder(UriDrawableDecoder drawableLoader, BitmapPool bitmapPool) {
        this.drawableLoader = drawableLoader;
        this.bitmapPool = bitmapPool;
    }

    /**
     * Only the scheme is checked, so any android.resource URI is accepted whatever package or
     * resource it names.
     */
    @Override
    public final boolean handles(Uri uri, EncodeOptions options) throws IOException {
        return "android.resource".equals(uri.getScheme());
    }

    /**
     * Goes through a drawable first, then hands it to OriginateCallRecents.convert with the pool
     * and requested size; returns null when the drawable loader yields nothing.
     */
    @Override
    public final Resource<Bitmap> decode(Uri uri, int width, int height,
                                         EncodeOptions options) throws IOException {
        Resource<Drawable> drawableResource = drawableLoader.decode(uri, width, height, options);
        if (drawableResource == null) {
            return null;
        }
        Drawable drawable = drawableResource.get();
        return OriginateCallRecents.convert(bitmapPool, drawable, width, height);
    }
}
